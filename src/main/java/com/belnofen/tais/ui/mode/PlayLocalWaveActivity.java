/*
 * Plays back saved vibration waves one at a time on the connected device. initView asks the
 * presenter for the list, and onWavesLoaded stores it and starts the wave at the index passed in
 * as _HANDLE_POSITION. playWaveData decodes a wave's text into points for the wave view. While
 * playing is true, the wave view's gear callbacks become BLE vibration levels, and its completion
 * callback restarts the same wave. The play/pause button toggles playing, and the previous and
 * next buttons step through the list with wrap-around.
 */
package com.belnofen.tais.ui.mode;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.AppUtils;

import app.FloatListCodec;

import app.ble.BleHelper;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlWave;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;

import java.util.ArrayList;
import java.util.List;

import listener.SafeClickListener;

import loading.LoadingHelper;

import util.ToastUtil;

import mode.presenter.PlayLocalWavePresenter;

import mode.view.PlayLocalWaveView;

public class PlayLocalWaveActivity extends MVPBaseActivity<PlayLocalWavePresenter> implements PlayLocalWaveView,
        ImageTextView.CheckedListener, ShowWaveFormView.GearChangeListener, ShowWaveFormView.CompletionListener {
    /**
     * Filled by onWavesLoaded; position is an index into it.
     */
    private List<MdlWave> waves = new ArrayList<>();
    private ImageTextView playPauseButton;
    private ShowWaveFormView waveView;
    /**
     * Set by playWaveData and by the play/pause button; onGearChanged sends vibration only while
     * it is true.
     */
    private boolean playing;
    private int lastGear;
    private TextView durationText;
    /**
     * Index of the current wave, taken from the intent and moved by WaveSwitchListener.
     */
    private int position;

    @Override
    protected void initView() {
        initViews();
        reloadWaves();
        showTitleText(getIntent().getStringExtra("_TITLE"));
        position = getIntent().getIntExtra("_HANDLE_POSITION", 0);
        durationText = (TextView) findView(R.id.tvDuration);
        playPauseButton = (ImageTextView) findView(R.id.itvPlayPause);
        // The button starts checked, and the check handler treats checked as playing.
        playPauseButton.setChecked(true);
        playPauseButton.setOnCheckedListener(this);
        waveView = (ShowWaveFormView) findView(R.id.showView);
        waveView.setOnGearChangedListener(this);
        waveView.setOnCompletionListener(this);
        // One listener class serves both buttons and branches on the view id.
        findView(R.id.ivPlayPre).setOnClickListener(new WaveSwitchListener());
        findView(R.id.ivPlayNext).setOnClickListener(new WaveSwitchListener());
    }

    private void loadWaves() {
        presenter.fetchWaves();
    }

    private void playCurrentWave() {
        String data = waves.get(position).waveData;
        playWaveData(data);
    }

    private void reloadWaves() {
        pageStyle = 1;
        loadWaves();
    }

    private void playWaveData(String data) {
        // Empty or null data only shows a toast and leaves the current playback as it was.
        if (!TextUtils.isEmpty(data)) {
            waveView.setOtherYs(FloatListCodec.parse(data));
            waveView.setPlayDirection(false);
            waveView.resetWave(true);
            // Turns playback on so that onGearChanged sends vibration for this wave.
            playing = true;
            waveView.setPlayDirection(true);
            presenter.onViewReady();
        } else {
            ToastUtil.showToast(R.string.null_data);
        }
    }

    @Override
    protected PlayLocalWavePresenter createPresenter() {
        return new PlayLocalWavePresenter(this);
    }

    @Override
    public void onCompletion() {
        ToastUtil.debug("播放完成了");
        // Restarting the same wave on completion loops it until the user switches waves.
        playWaveData(waves.get(position).waveData);
    }

    @Override
    public void onDurationChanged(long duration) {
        durationText.setText(AppUtils.formatTimeMillis(duration));
    }

    @Override
    public void onWavesLoaded(MdlBaseHttpResp<List<MdlWave>> response) {
        if (response.Code == 0) {
            // Page 1 replaces the list. A null or empty response adds nothing and starts no
            // playback.
            if (pageStyle == 1) {
                waves.clear();
            }
            List<MdlWave> values = response.Data;
            if (values != null) {
                if (!values.isEmpty()) {
                    waves.addAll(values);
                    playCurrentWave();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged2(ImageTextView view, boolean checked) {
        ToastUtil.debug("PlayLocalWaveFragment--onChecked:%s", checked);
        // Checked means playing and resumes with stopWave. Unchecked calls requestStop, zeroes
        // lastGear and stops vibration.
        playing = checked;
        switch (view.getId()) {
            case R.id.itvPlayPause:
                waveView.setPlayDirection(checked);
                if (checked) {
                    waveView.stopWave();
                } else {
                    waveView.requestStop();
                    lastGear = 0;
                    BleHelper.stopVibrate();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onViewDestroyed();
        BleHelper.stopVibrate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_local_wave;
    }

    private void initViews() {
    }

    @Override
    public boolean onGearChanged(float gear) {
        if (playing) {
            // Same scaling as in drawing: gear 0.5 gives 10, and it is sent only when it differs
            // from lastGear. While paused, each callback stops vibration instead.
            int currentGear = (int) (gear * 20);
            if (currentGear != lastGear) {
                lastGear = currentGear;
                BleHelper.sendVibrate(currentGear);
            }
        } else {
            BleHelper.stopVibrate();
        }
        return true;
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    private class WaveSwitchListener extends SafeClickListener {

        @Override
        public void onSafeClick(View v) {
            // There is nothing to switch to before the list has loaded.
            if (waves.isEmpty()) return;
            switch (v.getId()) {
                case R.id.ivPlayNext:
                    BleHelper.stopVibrate();
                    playPauseButton.setChecked(true);
                    waveView.clearState();
                    // Next wraps from the last index back to 0.
                    if (position == waves.size() - 1) {
                        position = 0;
                        waveView.setOtherYs(FloatListCodec.parse(waves.get(position).waveData));

                    } else {
                        waveView.setOtherYs(FloatListCodec.parse(waves.get(++position).waveData));
                    }

                    // The title follows the new wave's name; playWaveData then resets the wave
                    // view and starts the wave.
                    showTitleText(waves.get(position).waveName);
                    playWaveData(waves.get(position).waveData);
                    break;
                case R.id.ivPlayPre:

                    BleHelper.stopVibrate();

                    playPauseButton.setChecked(true);
                    waveView.clearState();
                    // Previous wraps the other way: with 3 waves, index 0 goes to 2, just as next
                    // goes from 2 to 0.
                    if (position == 0) {
                        position = waves.size() - 1;
                        waveView.setOtherYs(FloatListCodec.parse(waves.get(position).waveData));
                    } else {
                        waveView.setOtherYs(FloatListCodec.parse(waves.get(--position).waveData));
                    }

                    showTitleText(waves.get(position).waveName);
                    playWaveData(waves.get(position).waveData);
                    break;
                default:
                    break;
            }

        }

    }

}
