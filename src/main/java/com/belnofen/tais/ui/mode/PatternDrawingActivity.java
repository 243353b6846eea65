/*
 * Lets the user draw a vibration pattern by hand, plays it live on the connected device and saves
 * it. Touches on the paint view move its handle and feed the wave view. The wave view reports a
 * gear, which onGearChanged turns into a vibration level sent over BLE. Save first requests
 * storage permission; when that is granted with code 101, savePattern either returns the drawn
 * data to the caller (when started with _NEED_WAVE_DATA) or opens a naming dialog whose onSave
 * calls the presenter. The saving flag is set there and cleared in onSaveResult, and it blocks
 * goBack while the request is pending.
 */
package com.belnofen.tais.ui.mode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.AppUtils;

import app.ble.BleHelper;

import com.belnofen.tais.R;
import com.belnofen.tais.dialog.SavePatternDialog;
import com.belnofen.tais.view.HandPaintView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import listener.SafeClickListener;

import loading.LoadingHelper;

import util.ToastUtil;

import mode.presenter.PatternDrawingPresenter;

import bus.EventBusHelper;

import mode.view.PatternDrawingView;

import permission.PermissionUtil;

public class PatternDrawingActivity extends MVPBaseActivity<PatternDrawingPresenter> implements PatternDrawingView,
        ShowWaveFormView.GearChangeListener {
    private TextView durationText;
    private ShowWaveFormView waveView;
    /**
     * Last gear sent. It starts at -1, so the first gear is sent even when it is 0.
     */
    private int lastGear = -1;
    private HandPaintView paintView;
    /**
     * True when the caller wants the drawn data back instead of a server save; in that mode no
     * vibration is sent while drawing.
     */
    private boolean needWaveData;
    /**
     * Created lazily in savePattern and reused until dismissSaveDialog nulls it.
     */
    private SavePatternDialog saveDialog;

    private void requestStoragePermission() {
        PermissionUtil.request(this, 101, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void initView() {
        initToolbar();
        // Read before any other setup, since onGearChanged and savePattern branch on it.
        needWaveData = getIntent().getBooleanExtra("_NEED_WAVE_DATA", false);
        durationText = (TextView) findView(R.id.tvDuration);
        waveView = (ShowWaveFormView) findView(R.id.showView);
        waveView.setOnGearChangedListener(this);
        initPaintView();
        // The presenter is notified only after both views are found and wired.
        presenter.onViewReady();
    }

    private void dismissSaveDialog() {
        if (saveDialog != null) {
            if (saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
            // Nulling the field makes the next savePattern build a new dialog.
            saveDialog = null;
        }
    }

    protected void initToolbar() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        TextView right = (TextView) findView(R.id.toolbarRight);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.save);
        right.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onSaveClicked();
            }
        });
    }

    private void onSaveClicked() {
        // Saving starts only after the storage permission is granted, in onPermissionGranted with
        // request code 101.
        requestStoragePermission();
    }

    @Override
    public void onDurationChanged(long duration) {
        durationText.setText(AppUtils.formatTimeMillis(waveView.getDuration()));
    }

    /**
     * True from the dialog's onSave until onSaveResult arrives.
     */
    private boolean saving;

    @Override
    public void onSaveResult(MdlBaseHttpResp response) {
        // On success saving is cleared before goBack, otherwise goBack would refuse to leave. The
        // dialog is closed and bus code 32832 is posted before leaving.
        if (response.Code == 0) {
            saving = false;
            dismissSaveDialog();
            EventBusHelper.post(new MdlEventBus(32832));
            goBack();
        } else {
            // On failure the dialog stays open and its title returns to the name prompt, so the
            // user can retry.
            saving = false;
            saveDialog.setTitle(getString(R.string.input_name));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onViewDestroyed();
        dismissSaveDialog();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPaintView() {
        paintView = (HandPaintView) findView(R.id.handPaintView);
        // The wave view listens to the paint view's touch data, and that data drives the gear
        // callbacks.
        paintView.setOnTouchDataChangedListener(waveView);
        paintView.setOnTouchChangedListener(new HandPaintView.OnTouchChangedListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {
            }
        });
        paintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        paintView.setHandlePosition(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        paintView.resetHandle();
                        break;
                    default:
                        break;
                }
                // Returning false lets the paint view's own touch handling still receive every
                // event.
                return false;
            }
        });
    }

    /**
     * Set only in goBack; onPause uses it to call requestStop instead of startWave.
     */
    private boolean finishing;

    @Override
    public boolean onGearChanged(float gear) {
        // Vibration stays unchanged while the save dialog is showing.
        if (saveDialog != null && saveDialog.isShowing()) {
            return true;
        }
        if (needWaveData) return true;
        // The gear is scaled by 20 and truncated, e.g. 0.37 gives 7 and 0.99 gives 19. A value is
        // sent only when it differs from lastGear, so small moves within one step cause no BLE
        // write.
        int currentGear = (int) (gear * 20);
        if (currentGear != lastGear) {
            lastGear = currentGear;
            BleHelper.sendVibrate(currentGear);
        }
        return true;
    }

    @Override
    protected void goBack() {
        // Leaving is blocked while a save request is in flight. saving is cleared when its
        // response arrives.
        if (saving) {
            ToastUtil.showToast(R.string.saving_for_waitting);
            return;
        }
        // finishing must be set before super.goBack so that the onPause that follows sees it.
        finishing = true;
        waveView.setLoop(false);
        paintView.setLoop(false);
        BleHelper.stopVibrate();
        super.goBack();
    }

    @Override
    protected void onStart() {
        super.onStart();
        waveView.stopWave();
    }

    @Override
    protected void onPause() {
        if (finishing) {
            waveView.requestStop();
        } else {
            waveView.startWave();
        }
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pattern_drawing;
    }

    @Override
    protected int getTitleResId() {
        return R.string.pattern_drawing;
    }

    @Override
    protected PatternDrawingPresenter createPresenter() {
        return new PatternDrawingPresenter(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        ToastUtil.debug("权限成功:%s", requestCode);
        switch (requestCode) {
            case 101:
                savePattern();
                break;
            default:
                break;
        }
    }

    private void savePattern() {
        final String data = waveView.getSavedYs();
        // Nothing is saved or returned while the wave view holds no data.
        if (TextUtils.isEmpty(data)) {
            ToastUtil.showToast(R.string.data_not_empty);
            return;
        }
        if (needWaveData) {
            // With _NEED_WAVE_DATA the data goes back as _CONTENT with RESULT_OK and the activity
            // finishes without a server call.
            Intent intent = new Intent();
            intent.putExtra("_CONTENT", data);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (saveDialog == null) {
                saveDialog = new SavePatternDialog(this, new SavePatternDialog.OnSaveListener() {
                    @Override
                    public void onDiscard() {
                        // Discard clears the drawn wave.
                        waveView.resetWave(true);
                    }

                    @Override
                    public void onSave(String name) {
                        // The data is read again at save time because the dialog is created once
                        // and reused; the outer data captured on its first creation would be stale
                        // on later saves.
                        String data = waveView.getSavedYs();
                        saveDialog.setTitle(getString(R.string.saving_for_waitting));
                        saving = true;
                        // Durations over 1000 lose 500, e.g. 3200 becomes 2700; a duration of 1000
                        // or less is sent unchanged.
                        int duration = waveView.getDuration() > 1000 ? (waveView.getDuration() - 500) : waveView
                                .getDuration();
                        presenter.saveWave(duration, name, data);
                    }
                });
            }
            // While the dialog is shown, playback stops, vibration ends and lastGear is reset to
            // 0.
            waveView.requestStop();
            saveDialog.show();
            BleHelper.stopVibrate();
            lastGear = 0;
        }
    }
}
