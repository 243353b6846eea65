/*
 * Drives a voice-reactive screen. Once RECORD_AUDIO is granted under request code 104, it starts
 * an AudioPlayer bound to tmp.mp3 under the app storage path and has it play the waveform view's
 * provided audio list. Level callbacks from the player are shown as a capped dB figure on the UI
 * thread. Gear changes from the waveform view become vibration levels sent through BleHelper and a
 * sensitivity for the sine view. The play/pause toggle gates both paths through the shared enabled
 * flag and by attaching or detaching the level listener, and a vertical drag on the sensitivity
 * label tunes the 0–100 sensitivity that scales the vibration levels.
 */
package com.belnofen.tais.ui;

import audio.AudioPlayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.ble.BleHelper;

import com.belnofen.tais.R;
import com.belnofen.tais.view.DoubleSinView;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import util.EditTextUtil;
import util.ToastUtil;
import permission.PermissionUtil;

public class VoiceActivity extends BaseActivity implements ShowWaveFormView.GearChangeListener, AudioPlayer.PlayerListener, ImageTextView.CheckedListener {

    private ImageTextView playPauseView;
    private ShowWaveFormView waveFormView;
    private DoubleSinView sinView;
    /**
     * Cleared while the toggle is checked, and onGearChanged then ignores input, so no vibration
     * is sent during pause.
     */
    private boolean enabled = true;
    private TextView dbText;
    /**
     * Last vibration level sent over BLE; it starts at 0, so the first non-zero level differs from
     * it and is sent.
     */
    private int lastLevel;
    /**
     * Percentage kept in 0–100 by the drag handler and read in onGearChanged; at the initial 50 it
     * adds round(2.5) = 3 to every non-zero level.
     */
    private double sensitivity = 50;
    /**
     * Y position of the press or of the last applied move on the sensitivity label, in view
     * pixels.
     */
    private float tmpY = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        showToolbarLeft();

        playPauseView = findView(R.id.itvPlayPause);
        playPauseView.setOnCheckedListener(this);

        dbText = findView(R.id.tvDB);

        TextView tmp = findView(R.id.tvSensitive);
        tmp.setOnTouchListener((v, event) -> {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:

                    // tmpY starts at the press point and then follows each applied MOVE, so a
                    // move adds only the distance since the last one.
                    tmpY = event.getY();
                    ToastUtil.log("===========================y按下：%.1f", tmpY);
                    break;
                case MotionEvent.ACTION_MOVE:

                    float y = event.getY();
                    float my = y - tmpY;
                    // Moves of 5 px or less return false and leave tmpY unchanged, so a slow drag
                    // accumulates until it passes the threshold.
                    if(Math.abs(my) > 5){
                        // Dragging up gives a negative my and raises sensitivity by one point per
                        // 225 px: a 45 px upward move adds 0.2. The value is then clamped to 0–100
                        // and shown truncated, so 50.2 displays as 50%.
                        sensitivity += (-1 * my) / 225;
                        sensitivity = Math.max(0, sensitivity);
                        sensitivity = Math.min(100, sensitivity);
                        tmpY = y;

                        ((TextView)v).setText(EditTextUtil.format("%d%%", (int) sensitivity));
                    }else{
                        return false;
                    }
                    break;
            }
            // DOWN and applied MOVE events are consumed, as are other actions such as UP, which
            // fall through the switch.
            return true;
        });

        waveFormView = findView(R.id.showView);
        waveFormView.setOnlyNeedData(true);
        waveFormView.setOnGearChangedListener(this);

        sinView = findView(R.id.doubleSinView);

        // Recording is started only from onPermissionGranted when it reports this request's code
        // 104.
        requestRecordPermission();
    }

    @Override
    protected int getRightTextResId() {
        return R.string.sy;
    }

    @Override
    public void onCheckedChanged2(ImageTextView checkView, boolean checked) {

        ToastUtil.log("PlayLocalWaveFragment--onChecked:%s", checked);
        // Checked means paused, so gear changes are ignored until the toggle is unchecked again.
        enabled = !checked;
        int viewId = checkView.getId();
        if (viewId == R.id.itvPlayPause) {
            waveFormView.setPlayDirection(!checked);
            // Unchecked resumes playback: the level listener is reattached so dB updates flow
            // again. player is still null if record permission was never granted, hence the
            // checks.
            if(!checked){
                waveFormView.stopWave();
                if(player != null){
                    player.setLevelListener(levelListener);
                }
            }else{
                // Paused: with the listener detached no more dB updates arrive, so the label is
                // reset to -100 dB and any running vibration is stopped.
                waveFormView.requestStop();
                if(player != null){
                    player.setLevelListener(null);
                }
                dbText.setText("-100\ndB");
                BleHelper.stopVibrate();
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(player != null){
            player.release();
            // Clearing the field makes later null checks in the toggle handler skip the released
            // player.
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        waveFormView.requestStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sinView.start();
        waveFormView.stopWave();
    }

    @Override
    public boolean onGearChanged(float py) {
        // While paused, no vibration is sent and the sine view keeps its last sensitivity.
        if(!enabled){
            return true;
        }

        // py maps inversely to a base level: py 0.5 gives 10, while py 0.96 gives 0.8, which
        // truncates to 0. A zero base stays 0, meaning no vibration. Otherwise round(sensitivity /
        // 20) + 5 is added, so py 0.5 at sensitivity 50 gives 10 + 3 + 5 = 18, and the sine view
        // gets 90. Math.round returns a long here, hence the cast back to int.
        int dw = (int)((1 - py) * 20);
        dw = dw == 0 ? 0 : (int) (dw + Math.round(sensitivity / 20) + 5);
        sinView.setSensitive(dw * 5);
        // Only changes are sent over BLE, so repeated gear events at the same level cause no
        // traffic.
        if(dw != lastLevel) {
            ToastUtil.log("-----------------------------------py:%.1f  dw:%d", py, dw);
            lastLevel = dw;
            BleHelper.sendVibrate(dw);
        }
        return true;
    }

    /**
     * Null until record permission is granted and again after onDestroy.
     */
    private AudioPlayer player;
    private void startRecording(){

        // This activity is the player's PlayerListener, so errors arrive in onError, and
        // levelListener receives its levels.
        player = new AudioPlayer(MyApp.instance.storagePath + "/tmp.mp3");
        player.setPlayerListener(this);
        player.setLevelListener(levelListener);
        player.start();
        player.play(waveFormView.getProvidedAudioList(), 1);
    }

    private void showToolbarLeft(){
        TextView tmp = findView(R.id.toolbarLeft);
        tmp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError() {
        // A player error is handled like a denied record permission: a toast, the sine view
        // stopped and the player released, all moved onto the UI thread.
        runOnUiThread(this::onRecordPermissionDenied);
    }

    private AudioPlayer.LevelListener levelListener = new AudioPlayer.LevelListener() {
        @Override
        public void onLevel(int level) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The level is divided by 4.5, truncated and capped at 56: level 180 shows 40
                    // dB, and level 300 would give 66 but shows 56.
                    int db = Math.min((int)(level * 1.0f / 4.5), 56);
                    dbText.setText(db + "\ndB");
                }
            });
        }
    };

    private void onRecordPermissionDenied(){
        ToastUtil.showToast(R.string.get_record_permission_failure);
        sinView.stop();
        if(player != null) {
            player.release();
        }
    }

    private void requestRecordPermission() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO
        };
        // 104 must match the check in onPermissionGranted, or recording never starts.
        PermissionUtil.requestPermissions(this, 104, permissions);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        ToastUtil.log("权限成功:%s", requestCode);
        if(requestCode == 104){
            startRecording();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // A denied record permission only reaches the base class, so no player is created.
        super.onPermissionDenied(requestCode);
    }
}
