/*
 * Plays a list of stored waves on ShowWaveFormView and turns the gears it reports into BLE
 * vibration levels while playing. The host activity passes in its wave list and a start index
 * through setPlaylist before the fragment is first shown, and showing it again loads the entry at
 * playIndex. Previous and next wrap around the list, play mode cycles through three values that
 * onCompletion uses to pick the following wave, and BoxPlaySpeedView sets the wave speed. Pausing,
 * hiding, stopping and track changes all stop vibration.
 */
package com.belnofen.tais.ui.wave;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlWave;
import com.belnofen.tais.view.BoxPlaySpeedView;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.ui.BaseFragment;

import app.FloatListCodec;

import app.ble.BleHelper;

import java.util.List;

import util.ToastUtil;

public class PlayLocalWaveFragment extends BaseFragment implements View.OnClickListener, ShowWaveFormView.GearChangeListener, ShowWaveFormView.CompletionListener, BoxPlaySpeedView.OnGearChangedListener, ImageTextView.CheckedListener {
    private ImageView playModeView;
    private ShowWaveFormView waveView;
    private ImageTextView playPauseButton;
    private BoxPlaySpeedView speedView;

    /**
     * Controls whether gears become vibration. loadData sets it true, and a checked play/pause
     * button means paused.
     */
    private boolean playing;
    /**
     * Starts at 0, so an initial gear of 0 is not sent.
     */
    private int lastGear;
    /**
     * Takes values 0 to 2 and starts at 0, so the first completion picks a random wave unless the
     * mode is changed.
     */
    private int playMode;
    private int playIndex;
    private List<MdlWave> playlist;

    /**
     * Restarts the current wave from its reset state and marks it playing. onVisible and the
     * previous and next buttons all call it.
     */
    @Override
    protected void loadData() {
        waveView.resetWave(true);
        playing = true;
        waveView.setPlayDirection(true);
    }

    @Override
    public void onCheckedChanged2(ImageTextView itv, boolean isChecked) {
        ToastUtil.log("PlayLocalWaveFragment--onChecked:%s", isChecked);
        // playing is updated before the switch. Only itvPlayPause registers this listener.
        playing = !isChecked;
        switch (itv.getId()) {
            case R.id.itvPlayPause:
                waveView.setPlayDirection(playing);
                if (playing) {
                    waveView.stopWave();
                } else {
                    // Pausing stops the motor and records level 0, so a nonzero gear after
                    // resuming is sent again.
                    lastGear = 0;
                    BleHelper.stopVibrate();
                }
                break;
        }
    }

    @Override
    protected void initViews(View view) {
        waveView = findViewById(R.id.showView);
        speedView = findViewById(R.id.speedView);
        playModeView = findViewById(R.id.ivPlayMode);
        playPauseButton = findViewById(R.id.itvPlayPause);
        waveView.setOnGearChangedListener(this);
        waveView.setOnCompletionListener(this);
        // The wave speed and the selector both start at 2 so they agree.
        waveView.setSpeed(2);
        speedView.setOnGearChangedListener(this);
        speedView.setCurrentItem(2);
        playModeView.setOnClickListener(this);
        playPauseButton.setOnCheckedListener(this);
        findViewById(R.id.ivPlayPre).setOnClickListener(this);
        findViewById(R.id.ivPlayNext).setOnClickListener(this);
        findViewById(R.id.ivListMenu).setOnClickListener(this);


        // Plays the entry at playIndex only if setPlaylist already gave a non-empty list;
        // showPlayFragment does this before adding the fragment.
        if (null != playlist && !playlist.isEmpty()) {
            playWaveData(playlist.get(playIndex).waveData);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_local_wave;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivListMenu:
                BleHelper.stopVibrate();
                ((LocalWaveListActivity) getActivity()).switchToList();
                break;

            case R.id.ivPlayNext:
                BleHelper.stopVibrate();
                playPauseButton.setChecked(false);
                // The old wave's state is cleared before the next wave's decoded points are set.
                waveView.clearState();
                // Next wraps from the last index to 0; previous wraps from 0 to the last. Both
                // stop vibration and reset the play button first, then play the new wave.
                if (playIndex == playlist.size() - 1) {
                    playIndex = 0;
                    waveView.setOtherYs(FloatListCodec.decode(playlist.get(0).waveData));
                } else {
                    waveView.setOtherYs(FloatListCodec.decode(playlist.get(++playIndex).waveData));
                }
                waveView.useExternalValues();
                loadData();
                break;

            case R.id.ivPlayMode:
                // Cycles 0→1→2→0; for example, mode 2 becomes 3 % 3 = 0. The icon and the wave
                // view's repeat mode are updated together.
                ++playMode;
                playMode = playMode % 3;
                switch (playMode) {
                    case 0:
                        playModeView.setImageResource(R.drawable.ic_play_playlist_shuffle_playback);
                        break;

                    case 1:
                        playModeView.setImageResource(R.drawable.ic_play_playlist_single_cycle);
                        break;

                    case 2:
                        playModeView.setImageResource(R.drawable.ic_play_playlist_in_order);
                        break;
                }
                waveView.setRepeatMode(playMode);
                break;

            case R.id.ivPlayPre:
                BleHelper.stopVibrate();
                playPauseButton.setChecked(false);
                waveView.clearState();
                if (playIndex == 0) {
                    playIndex = playlist.size() - 1;
                    waveView.setOtherYs(FloatListCodec.decode(playlist.get(playIndex).waveData));
                } else {
                    waveView.setOtherYs(FloatListCodec.decode(playlist.get(--playIndex).waveData));
                }
                waveView.useExternalValues();
                loadData();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tearing down the view also stops playback direction and vibration.
        waveView.setPlayDirection(false);
        BleHelper.stopVibrate();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Shown again: the wave setPlaylist chose is loaded, and onVisible plays it.
        if (!hidden) playWaveData(playlist.get(playIndex).waveData);
        // Data is loaded before super.onHiddenChanged runs. Hiding clears the wave, resets the
        // button to playing and stops vibration.
        super.onHiddenChanged(hidden);
        if (hidden) {
            waveView.clearState();
            playPauseButton.setChecked(false);
            BleHelper.stopVibrate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause stops the wave and the motor.
        waveView.requestStop();
        BleHelper.stopVibrate();
    }

    @Override
    public void onStart() {
        super.onStart();
        waveView.stopWave();
    }

    @Override
    protected void onVisible() {
        loadData();
    }

    /**
     * Keeps the caller's list reference, so removals in the activity show up here too. playIndex
     * must be a valid index into it.
     */
    public void setPlaylist(List<MdlWave> playlist, int playIndex) {
        this.playlist = playlist;
        this.playIndex = playIndex;
    }

    @Override
    public boolean onGearChanged(float gear) {
        // While paused, every gear callback stops vibration again. While playing, gear 0.5 gives
        // level 10, sent only when it changes.
        if (playing) {
            // gear is scaled to a 0..20 vibration level
            int intGear = (int) (gear * 20);
            if (intGear != lastGear) {
                lastGear = intGear;
                BleHelper.sendVibrate(intGear);
            }
        } else {
            BleHelper.stopVibrate();
        }
        return true;
    }

    @Override
    public void onCompletion() {
        // Shuffle may pick the same index again; Math.random() times the size, truncated, always
        // falls between 0 and size - 1. In order with size 4, index 3 becomes 4 % 4 = 0.
        switch (playMode) {
            case 0://随机播放
                playIndex = (int) (Math.random() * playlist.size());
                playWaveData(playlist.get(playIndex).waveData);
                break;

            case 1://单曲循环
                playWaveData(playlist.get(playIndex).waveData);
                break;

            case 2://顺序播放
                playIndex = ++playIndex % playlist.size();
                playWaveData(playlist.get(playIndex).waveData);
                break;
        }
        // Runs after playWaveData has set the direction to false, so the next wave plays forward.
        waveView.setPlayDirection(true);
    }

    @Override
    public void onGearChanged(BoxPlaySpeedView view, int gear) {
        waveView.setSpeed(gear);
    }

    /**
     * Decodes the stored text into points with FloatListCodec and switches the view to those
     * external values. Empty data shows a toast and leaves the current wave in place.
     */
    private void playWaveData(String defaultWaveData) {
        if (!TextUtils.isEmpty(defaultWaveData)) {
            waveView.setOtherYs(FloatListCodec.decode(defaultWaveData));
            waveView.setPlayDirection(false);
            waveView.useExternalValues();
        } else {
            ToastUtil.show(R.string.error_data_no_play);
        }
    }

    /**
     * Takes no arguments; the playlist comes only from setPlaylist.
     */
    public static PlayLocalWaveFragment newInstance() {
        return new PlayLocalWaveFragment();
    }
}
