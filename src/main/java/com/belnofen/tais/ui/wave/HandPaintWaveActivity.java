/*
 * Lets the user draw a vibration wave by touch and either hand it back to the caller or save it
 * under a name. HandPaintView forwards touch data straight to ShowWaveFormView, and each gear the
 * wave view reports becomes a BLE vibration level. The toolbar's Complete button runs saveWave.
 * When the intent asks for wave data, the drawn points are returned as the activity result;
 * otherwise a SaveDialog collects a name and the presenter saves it, reporting back through
 * onSaveResult. The saving and exiting flags, together with whether the dialog is showing, decide
 * what goBack and onPause do.
 */
package com.belnofen.tais.ui.wave;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.belnofen.tais.view.HandPaintView;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;

import presenter.HandPaintPresenter;

import app.AppUtils;

import app.ble.BleHelper;

import dialog.SaveDialog;

import loading.LoadingHelper;

import util.ToastUtil;

import contract.HandPaintWaveView;

import listener.SafeClickListener;

public class HandPaintWaveActivity extends MVPBaseActivity<HandPaintPresenter> implements HandPaintWaveView, ShowWaveFormView.GearChangeListener, ImageTextView.CheckedListener {
    /**
     * Read from the "_NEED_WAVE_DATA" extra; when true, Complete returns the points to the caller
     * and gear changes never reach BleHelper.
     */
    private boolean needWaveData;
    /**
     * Set only on the final exit path of goBack; onPause reads it to choose requestStop over
     * startWave.
     */
    private boolean exiting;
    private boolean saving;

    private TextView durationView;
    private ImageTextView floatButton, loopButton;
    private HandPaintView handPaintView;
    private ShowWaveFormView waveView;

    /**
     * Last level sent to BleHelper. Starting at -1 means the first gear, even 0, is always sent.
     */
    private int lastGear = -1;
    private SaveDialog savePopup;

    @Override
    protected int getStatusBarColor() {
        return R.color.dark_black_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_paint_wave;
    }

    @Override
    protected int getTitleResId() {
        return R.string.handpaint;
    }

    @Override
    protected void initView() {
        initToolbar();
        needWaveData = getIntent().getBooleanExtra("_NEED_WAVE_DATA", false);
        durationView = findViewById2(R.id.tvDuration);
        waveView = findViewById2(R.id.showView);
        waveView.setOnGearChangedListener(this);
        loopButton = findViewById2(R.id.itvLoop);
        loopButton.setOnCheckedListener(this);

        floatButton = findViewById2(R.id.itvFloat);
        floatButton.setOnCheckedListener(this);

        // Must run after waveView is found, because handPaintView registers waveView as its
        // touch-data listener.
        initHandPaintView();
        presenter.init();
    }

    /**
     * Empty points only show a toast. In pick mode the points go back as "_CONTENT" with
     * RESULT_OK; otherwise the save dialog opens.
     */
    private void saveWave() {
        final String text = waveView.getSavedYs();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(R.string.data_not_empty);
        } else {
            if (needWaveData) {
                Intent callIntent = new Intent();
                callIntent.putExtra("_CONTENT", text);
                setResult(RESULT_OK, callIntent);
                finish();
            } else {
                // The dialog and its listener are built once and reused, so onSave re-reads
                // getSavedYs at save time instead of using the text captured when the dialog was
                // first built.
                if (null == savePopup) {
                    savePopup = new SaveDialog(this);
                    savePopup.setListener(new SaveDialog.SaveDialogListener() {
                        @Override
                        public void onSave(String name) {
                            final String text = waveView.getSavedYs();
                            savePopup.setTitle(getString(R.string.saving_for_waitting));
                            // Stays set until the result arrives; until then goBack refuses to
                            // leave.
                            saving = true;
                            int duration = waveView.getDuration();
                            presenter.save(duration, name, text);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling clears the drawn wave, then calls onStart directly so its
                            // stopWave runs on the fresh wave.
                            waveView.resetWave(true);
                            onStart();
                        }
                    });
                }

                // Stops playback and vibration while the dialog is up. lastGear becomes 0 to match
                // the stopped motor, so a later gear of 0 is not sent again.
                waveView.requestStop();
                savePopup.show();
                BleHelper.stopVibrate();
                lastGear = 0;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHandPaintView() {
        handPaintView = findViewById2(R.id.handPaintView);
        handPaintView.setOnTouchDataChangedListener(waveView);
        // Loop and float toggles are locked while a finger is down and unlocked on release.
        handPaintView.setOnTouchChangedListener(new HandPaintView.OnTouchChangedListener() {
            @Override
            public void onTouchUp() {
                loopButton.setEnabled(true);
                floatButton.setEnabled(true);
            }

            @Override
            public void onTouchDown() {
                loopButton.setEnabled(false);
                floatButton.setEnabled(false);
            }
        });
        // Moves the handle on down and move and resets it on up. Returning false leaves the event
        // to the view's own touch handling.
        handPaintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handPaintView.setHandlePosition(x, y);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        handPaintView.setHandlePosition(x, y);
                        break;

                    case MotionEvent.ACTION_UP:
                        handPaintView.resetHandle();
                        break;
                }
                return false;
            }
        });
    }

    private void initToolbar() {
        findViewById2(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        TextView tv = findViewById2(R.id.toolbarRight);
        tv.setText(R.string.complete);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                saveWave();
            }
        });
    }

    @Override
    protected HandPaintPresenter createPresenter() {
        return new HandPaintPresenter(this);
    }

    /**
     * The shown time comes from waveView.getDuration(), not from the duration argument.
     */
    @Override
    public void updateDuration(long duration) {
        durationView.setText(getString(R.string.time_frequency, AppUtils.formatTimeMillis(waveView.getDuration())));
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    /**
     * Code 0 means success. On failure, saving is cleared and the dialog goes back to asking for a
     * name, so the user can retry without it closing.
     */
    @Override
    public void onSaveResult(MdlBaseHttpResp resp) {
        if (resp.Code == 0) {
            savePopup.setTitle(getString(R.string.save_succ));

            // The success message stays visible for 500 ms before the dialog closes.
            waveView.postDelayed(() -> {
                savePopup.dismiss();
                saving = false;
                goBack();
            }, 500);
        } else {
            saving = false;
            savePopup.setTitle(getString(R.string.input_name));
        }
    }

    @Override
    public void onCheckedChanged2(ImageTextView itv, boolean isChecked) {
        switch (itv.getId()) {
            case R.id.itvLoop:
                if (isChecked) {
                    if (floatButton.isChecked()) {
                        floatButton.setChecked(false);
                    }
                    if (handPaintView.isFloating()) {
                        handPaintView.setFloat(false);
                    }
                }
                waveView.setLoop(isChecked);
                handPaintView.setLoop(isChecked);
                break;

            case R.id.itvFloat:
                if (isChecked) {
                    if (loopButton.isChecked()) {
                        loopButton.setChecked(false);
                    }
                    if (waveView.isLooping()) {
                        waveView.setLoop(false);
                        handPaintView.setLoop(false);
                    }
                }
                handPaintView.setFloat(isChecked);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected void onPause() {
        // Leaving through goBack stops the wave; any other pause calls startWave instead.
        if (exiting) {
            waveView.requestStop();
        } else {
            waveView.startWave();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        waveView.stopWave();
    }

    /**
     * Always returns true. While the save dialog is showing, gears are ignored, so nothing
     * vibrates during naming.
     */
    @Override
    public boolean onGearChanged(float gear) {
        if (null != savePopup && savePopup.isShowing()) {
            return true;
        }

        if (!needWaveData) {
            // gear is scaled to a 0..20 vibration level
            int intGear = (int) (gear * 20);
            if (intGear != lastGear) {
                lastGear = intGear;
                BleHelper.sendVibrate(intGear);
            }
        }
        return true;
    }

    /**
     * Three outcomes, in priority order: while a save is pending, a toast appears; an open dialog
     * is just closed; otherwise looping and vibration stop before the screen leaves.
     */
    @Override
    protected void goBack() {
        if (saving) {
            ToastUtil.show(R.string.saving_for_waitting);
        } else {
            if (null != savePopup && savePopup.isShowing()) {
                savePopup.dismiss();
            } else {
                // Set before super.goBack so any onPause that follows chooses requestStop.
                exiting = true;
                waveView.setLoop(false);
                handPaintView.setLoop(false);
                BleHelper.stopVibrate();
                super.goBack();
            }
        }
    }
}
