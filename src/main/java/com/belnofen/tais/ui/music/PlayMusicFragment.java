/*
 * Runs a music player screen backed by the shared MusicPlayService instance. initViews reads a
 * song list and start index from the fragment arguments, restores the stored loop mode, and passes
 * both to the service before registering as its playback listener. Buttons, the play/pause toggle
 * and the seek bar send user actions to the service, and the service reports progress, song
 * changes and FFT data back through the listener callbacks. FFT data is reduced to one level that
 * drives the waveform view, or, while paused, feeds onGearChanged, which sets the sine view's
 * sensitivity and sends a BLE vibration level during playback.
 */
package com.belnofen.tais.ui.music;

import android.media.audiofx.Visualizer;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlSong;
import com.belnofen.tais.service.MusicPlayService;
import com.belnofen.tais.view.DoubleSinView;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.ui.BaseFragment;

import app.AppUtils;
import app.UserPreferences;
import app.ble.BleHelper;

import util.EditTextUtil;
import util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class PlayMusicFragment extends BaseFragment implements View.OnClickListener,
        ImageTextView.CheckedListener, ShowWaveFormView.GearChangeListener, MusicPlayService.PlaybackListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Stays null until initViews reads it from the arguments; onHiddenChanged replaces it when the
     * activity shows another list.
     */
    private List<MdlSong> songs = null;
    private DoubleSinView dsvSinView;
    private ShowWaveFormView showWaveFormView;
    private ImageTextView itvPlayPause;
    /**
     * 0 is shuffle, 1 single cycle and 2 in order, matching the icons in resetPlayModeView.
     */
    private int playMode;
    private AppCompatSeekBar sbMusic;
    /**
     * Set by onPause and cleared by onStart; it decides whether FFT data goes to the waveform or
     * to the gear path, and how onStart restarts the views.
     */
    private boolean paused;
    private MusicPlayService playService;
    /**
     * Changes only when setMusicInfo accepts an index or when onHiddenChanged reads one from the
     * arguments.
     */
    private int position;
    private TextView tvCurrentDuration;
    private TextView tvMusicTitle;
    private TextView tvAllDuration;
    /**
     * Read lazily in onPause or onFftData, because the measured height is 0 before layout.
     */
    private int mHeight;
    private ImageView ivPlayMode;
    /**
     * -1 matches no gear that a percent in 0..1 produces, so the first onGearChanged call always
     * applies.
     */
    private int lastGear = -1;

    /**
     * When nothing is playing, the toggle is reset to unchecked and the waves are restarted before
     * the service switches songs. The toggle is disabled while the code sets it, the same pattern
     * used wherever the code rather than the user changes it.
     */
    private void setParams() {
        if (!isPlaying()) {
            itvPlayPause.setEnabled(false);
            itvPlayPause.setChecked(false);
            itvPlayPause.setEnabled(true);
            showWaveFormView.resetWave(true);
            dsvSinView.setPaused(false);
        }
    }

    /**
     * An out-of-range index is ignored and leaves position and the views unchanged. Otherwise the
     * name and singer are shown on two lines, and the seek bar is reset to the song's duration.
     */
    private void setMusicInfo(int position) {
        if (position < 0 || position >= songs.size()) {
            return;
        }
        this.position = position;
        MdlSong song = songs.get(position);
        int duration = song.duration;
        Spannable content = EditTextUtil.createSpannable(song.name + "\n", song.singer, R.color.white);
        tvMusicTitle.setText(content);
        setSeekBarMax(duration);
    }

    private void setSeekBarMax(int max) {
        // Progress is cleared before the new max is set, so a position from the previous song
        // never stays on the bar.
        sbMusic.setProgress(0);
        sbMusic.setMax(max);
        tvCurrentDuration.setText("00:00");
        tvAllDuration.setText(AppUtils.formatTimeMillis(max));
    }

    /**
     * Cycles the mode 0, 1, 2, 0; for example 2 becomes 3 and 3 % 3 = 0. The new mode is then
     * saved and pushed to the service.
     */
    private void selectPlayMode() {
        playMode++;
        playMode %= 3;
        resetPlayModeView();
        UserPreferences.setMusicLoopMode(playMode);
        playService.setLoopMode(playMode);
    }

    public static PlayMusicFragment newInstance() {
        return new PlayMusicFragment();
    }

    /**
     * If the singleton is null this only logs, so playService stays null and no listener is added.
     * The list and the loop mode are set before prepareSong, and playback starts only when
     * prepareSong returns true.
     */
    private void initService() {
        playService = MusicPlayService.instance;
        if (playService == null) {
            ToastUtil.d("MediaPlayService----为null");
            return;
        }
        playService.setSongs(songs);
        playService.setLoopMode(playMode);
        if (playService.prepareSong(position)) {
            setMusicInfo(position);
            start();
        }
        playService.addListener(this);
    }

    private void resetPlayModeView() {
        switch (playMode) {
            case 0:
                ivPlayMode.setImageResource(R.drawable.ic_play_playlist_shuffle_playback);
                break;
            case 1:
                ivPlayMode.setImageResource(R.drawable.ic_play_playlist_single_cycle);
                break;
            case 2:
                ivPlayMode.setImageResource(R.drawable.ic_play_playlist_in_order);
                break;
        }
    }

    private void pause() {
        playService.pausePlayback();
        showWaveFormView.stopWave();
        dsvSinView.setPaused(true);
    }

    private void start() {
        playService.startPlayback();
        showWaveFormView.resetWave(true);
        dsvSinView.setPaused(false);
    }

    /**
     * Song info is not set here; it changes when the service calls onSongChanged.
     */
    private void playNext() {
        setParams();
        playService.playNext();
    }

    @Override
    public void onCheckedChanged2(ImageTextView itv, boolean checked) {
        playOrPauseMusic();
    }

    @Override
    public void onPause2() {
        // The host must be a MusicActivity. A hidden fragment only asks the activity to sync its
        // button; a visible one pauses playback and vibration.
        if (isHidden()) {
            ((MusicActivity) getActivity()).syncPlayButton();
        } else {
            pause();
            BleHelper.stopVibrate();
        }
    }

    private void playOrPauseMusic() {
        boolean playing = isPlaying();
        ToastUtil.d("------------playOrPauseMusic:%s", playing);
        if (playing) {
            // Vibration is stopped before pausing, so the BLE device does not keep running without
            // playback.
            BleHelper.stopVibrate();
            pause();
        } else {
            start();
        }
    }

    private void playPrevious() {
        setParams();
        playService.playPrevious();
    }

    @Override
    protected void initViews(View root) {
        // The arguments must carry "_CONTENT" and "_HANDLE_POSITION". playMode is restored before
        // initService so that the service gets the stored mode.
        songs = getArguments().getParcelableArrayList("_CONTENT");
        position = getArguments().getInt("_HANDLE_POSITION");
        showWaveFormView = (ShowWaveFormView) findViewById(R.id.showView);
        showWaveFormView.setOnGearChangedListener(this);
        dsvSinView = (DoubleSinView) findViewById(R.id.doubleSinView);
        ivPlayMode = (ImageView) findViewById(R.id.ivPlayMode);
        itvPlayPause = (ImageTextView) findViewById(R.id.itvPlayPause);
        sbMusic = (AppCompatSeekBar) findViewById(R.id.sbMusic);
        sbMusic.setOnSeekBarChangeListener(this);
        tvCurrentDuration = (TextView) findViewById(R.id.tvCurrentDuration);
        tvAllDuration = (TextView) findViewById(R.id.tvAllDuration);
        tvMusicTitle = (TextView) findViewById(R.id.tvMusicContent);
        ivPlayMode.setOnClickListener(this);
        findViewById(R.id.ivPlayPre).setOnClickListener(this);
        findViewById(R.id.ivPlayNext).setOnClickListener(this);
        findViewById(R.id.ivListMenu).setOnClickListener(this);
        itvPlayPause.setOnCheckedListener(this);
        playMode = UserPreferences.getMusicLoopMode();
        resetPlayModeView();
        initService();
    }

    /**
     * Like playOrPauseMusic, but it also updates the toggle: it is checked with the state before
     * the call, so checked means paused.
     */
    public void playOrPauseMusic2() {
        boolean playing = isPlaying();
        ToastUtil.d("------------activityPlayOrPauseMusic:%s", playing);
        if (playing) {
            BleHelper.stopVibrate();
            pause();
        } else {
            start();
        }
        itvPlayPause.setEnabled(false);
        itvPlayPause.setChecked(playing);
        itvPlayPause.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Every click except the play-mode button stops vibration first.
        switch (v.getId()) {
            case R.id.ivPlayPre:
                BleHelper.stopVibrate();
                playPrevious();
                break;
            case R.id.ivPlayNext:
                BleHelper.stopVibrate();
                playNext();
                break;
            case R.id.ivPlayMode:
                selectPlayMode();
                break;
            case R.id.ivListMenu:
                BleHelper.stopVibrate();
                ((MusicActivity) getActivity()).showSongListPage(position);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_music;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed so that the service no longer updates the destroyed views. The
        // null check covers initService finding no service.
        if (playService != null) {
            playService.removeListener(this);
        }
        BleHelper.stopVibrate();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide do not run the fragment lifecycle callbacks, so this fragment's own
        // onPause and onStart are called to stop or restart the animations.
        if (hidden) {
            onPause();
        } else {
            onStart();
            // The activity hands the list now shown and the position in it; the current song is
            // left alone if it is already selected in the same list.
            List<MdlSong> shown = getArguments().getParcelableArrayList("_CONTENT");
            position = getArguments().getInt("_HANDLE_POSITION");
            boolean selected = position == playService.getCurrentIndex() && shown.equals(songs);
            songs = shown;
            // The list is pushed to the service even when nothing else changes, so the service
            // holds the same list as songs.
            playService.setSongs(songs);
            if (selected) {
                return;
            }
            // A new selection is prepared and started, and the toggle is left unchecked, meaning
            // playing.
            if (playService.prepareSong(position)) {
                setMusicInfo(position);
                start();
                itvPlayPause.setEnabled(false);
                itvPlayPause.setChecked(false);
                itvPlayPause.setEnabled(true);
            }
        }
    }

    @Override
    protected void onVisible() {

    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (mHeight == 0) {
            mHeight = showWaveFormView.getMeasuredHeight();
        }
        // Only the sine animation is stopped; playback itself continues.
        dsvSinView.stop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sbMusic:
                tvCurrentDuration.setText(AppUtils.formatTimeMillis(progress));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a pause the waveform is reset and the sine view restarted; the first start uses
        // startWave and start instead.
        if (paused) {
            paused = false;
            showWaveFormView.resetWave(true);
            dsvSinView.startRunning(true);
        } else {
            showWaveFormView.startWave();
            dsvSinView.start();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only when the finger is lifted; while dragging, onProgressChanged only
        // updates the time label.
        switch (seekBar.getId()) {
            case R.id.sbMusic:
                if (playService != null) {
                    playService.seekTo(seekBar.getProgress());
                }
                break;
        }
    }

    @Override
    public void onFftData(byte[] fft, int samplingRate) {
        if (mHeight == 0) {
            mHeight = showWaveFormView.getMeasuredHeight();
        }
        byte[] model = Arrays.copyOf(fft, fft.length);

        float y = 0;
        // mHeight is divided by half of getMaxCaptureRate with integer division, and the result is
        // truncated before it becomes a float.
        float rfk = mHeight / (Visualizer.getMaxCaptureRate() / 2);
        int n = model.length;
        int fk;

        // average level of the positive bins, relative to the view height
        for (int i = 1; i < n; i++) {
            if (model[i] > 0) {
                fk = Math.abs(model[i]);
                y += (float) mHeight - (rfk * fk);
            }
        }
        y = y / n;
        y = y / mHeight;
        ToastUtil.d("---------------------------mHeight:%d---y:%s", mHeight, y);
        if (!paused) {
            showWaveFormView.updateValue(y, false);
        } else {
            // y is truncated to 4 decimals and inverted into a percent. For example, 0.425 gives g
            // 4250 and pr 0.575, so onGearChanged computes gear 20 - 11 = 9.
            int g = (int) (y * 10000);
            float pr = 1 - (float) g / 10000;
            onGearChanged(pr);
        }
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onPlayProgress(int progress) {
        tvCurrentDuration.setText(AppUtils.formatTimeMillis(progress));
        sbMusic.setProgress(progress);
    }

    @Override
    public void onSongChanged(int position) {
        setMusicInfo(position);
    }

    @Override
    public boolean onGearChanged(float percent) {
        // maps the 0..1 position to a gear from 20 down to 0
        int g = 20 - (int) (percent * 20);
        // Work is done only when the gear changes. Sensitivity is three times the gear (0..60),
        // and a vibration is sent only during playback.
        if (g != lastGear) {
            lastGear = g;
            dsvSinView.setSensitive(g * 3);
            if (playService.isPlaying()) {
                BleHelper.sendVibrate(g);
            }
        }
        return true;
    }

    public boolean isPlaying() {
        // A service without a MediaPlayer counts as not playing.
        if (playService.getMediaPlayer() == null) {
            return false;
        }
        return playService.isPlaying();
    }
}
