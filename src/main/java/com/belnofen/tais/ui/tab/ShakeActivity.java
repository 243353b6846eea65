/*
 * Turns phone shaking into device vibration. Accelerometer readings are reduced to an overall
 * acceleration, sampled no more often than intervalMs, mapped to a level from 0 to 12, and sent to
 * the device through BleHelper whenever the level changes. The sensitivity slider lowers both the
 * level-zero threshold and the sampling interval, so a higher setting reacts to gentler and
 * quicker motion. A GIF plays while the level is above zero, and a stop for it is queued one
 * second after the level falls to zero. Closing the screen unregisters the sensor, drops the
 * queued stop and stops the vibration.
 */
package com.belnofen.tais.ui.tab;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import app.ble.BleHelper;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import util.MainHandler;
import util.ToastUtil;

/**
 * 摇一摇
 * 当摇一摇开始的时候, 设备开始震动, 当停止的时候设备停止震动. 摇一摇界面显示摇一摇时设备的状态
 */
public class ShakeActivity extends BaseActivity implements SensorEventListener {
    /**
     * Base values that the slider offsets are taken from, so each slider change recomputes from
     * these rather than from the current values.
     */
    private static final double DEFAULT_MIN_THRESHOLD = 9.9;
    private static final int DEFAULT_INTERVAL_MS = 100;

    /**
     * 移动感应动画
     */
    private GifDrawable motionDrawable;
    /**
     * 灵敏度滑动条
     */
    private AppCompatSeekBar sensitivitySeekBar;

    /**
     * 传感器管理者
     */
    private SensorManager sensorManager;

    /**
     * 加速度阈值
     */
    private double minThreshold = 9.9;
    /**
     * Accelerations above this are clamped, so reaching it means level 12.
     */
    private double maxThreshold = 29;

    /**
     * 判断是否摇动的频率(ms)
     * 数字越小 设备震动状态的切换就越灵敏
     */
    private int intervalMs = 100;
    /**
     * Time of the last evaluated sample; readings that arrive within intervalMs after it are
     * ignored.
     */
    private long lastShakeTime = 0L;
    /**
     * 显示强度值
     */
    private TextView sensitivityText;

    /**
     * 当前震动强度 [0-12]
     */
    private int currentLevel = 0;

    /**
     * 计算加速度对应的强度值
     */
    private int calculateLevel(double a) {
        if (a <= minThreshold) {
            return 0;
        }
        a = Math.min(a, maxThreshold);
        // The span above minThreshold is cut into 12 equal steps. With the defaults each step is
        // 19.1 / 12 ≈ 1.59, so a = 17.9 gives (17.9 - 9.9) / 1.59 ≈ 5.03, which is level 5, and
        // any a ≥ 29 gives level 12.
        return (int) ((a - minThreshold) / ((maxThreshold - minThreshold) / 12));
    }

    private void showToolbarLeft() {
        ((TextView) findViewById2(R.id.toolbarLeft)).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        showToolbarLeft();

        sensitivityText = (TextView) findViewById2(R.id.tvSensitive);
        motionDrawable = (GifDrawable) ((GifImageView) findViewById2(R.id.gifMotionBottom)).getBackground();
        motionDrawable.stop();
        // 设置初始阈值
        sensitivitySeekBar = (AppCompatSeekBar) findViewById2(R.id.sbSensitive);
        // Applies the slider's starting progress once; e.g. progress 20 lowers minThreshold to 7.9
        // and intervalMs to 70.
        minThreshold -= sensitivitySeekBar.getProgress() / 10F;
        intervalMs -= sensitivitySeekBar.getProgress() * 1.5;
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Recomputed only when the finger lifts, not on every step of the drag.
                minThreshold = DEFAULT_MIN_THRESHOLD - seekBar.getProgress() / 10F;
                intervalMs = (int) (DEFAULT_INTERVAL_MS - seekBar.getProgress() * 1.5);
            }
        });
        sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
        // The activity receives readings until onDestroy unregisters it.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 更新震动状态
     */
    private void updateLevel(final int newLevel) {
        if (newLevel == currentLevel) {
            return;
        }
        // Cancels a delayed animation stop left by an earlier drop to zero, so shaking again
        // within a second keeps the GIF running.
        MainHandler.get().removeMessages(393729);
        ToastUtil.log("强度值:%d", newLevel);
        sensitivityText.setText(String.valueOf(newLevel));
        if (newLevel == 0) {
            BleHelper.stopVibrate();
            // 延迟停止动画
            Message msg = MainHandler.get().obtainMessage();
            // This code lets later calls and onDestroy remove the pending stop.
            msg.what = 393729;
            msg.obj = (new Runnable() {
                @Override
                public void run() {
                    if (motionDrawable.isPlaying()) {
                        motionDrawable.stop();
                    }
                }
            });
            MainHandler.get().sendMessageDelayed(msg, 1000);
        } else {
            // The sent value scales the level back across the threshold span; e.g. level 6 with
            // the default span of 19.1 sends (int) 9.55 = 9.
            BleHelper.sendVibrate((int) ((newLevel * 1.0F / 12) * (maxThreshold - minThreshold)));
            // 摇动动画
            if (!motionDrawable.isPlaying()) {
                motionDrawable.start();
            }
        }
        // Updated last, so a repeated level returns early above and sends nothing.
        currentLevel = newLevel;
    }

    private void stopMotion() {
        if (motionDrawable.isPlaying()) {
            motionDrawable.stop();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shake;
    }

    @Override
    protected int getTitleResId() {
        return R.string.shake;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMotion();
        sensorManager.unregisterListener(this);
        MainHandler.get().removeMessages(393729);
        BleHelper.stopVibrate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //获取手机传感器TYPE_ACCELEROMETER
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Magnitude of the full acceleration vector; it includes gravity, so a phone at rest
            // reads about 9.81 m/s², just under the default threshold of 9.9.
            double a = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
            long now = System.currentTimeMillis();
            if (now - lastShakeTime > intervalMs) {
                lastShakeTime = now;
                ToastUtil.log("摇一摇 max:%s", a);
                updateLevel(calculateLevel(a));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
