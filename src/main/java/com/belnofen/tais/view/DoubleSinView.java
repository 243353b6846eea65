/*
 * Animates a microphone level as two copies of one sine wave scrolling at different speeds, drawn
 * as short vertical strokes in each pixel column. onMeasure sizes the sample buffers to the width
 * and fills the wave. Each onDraw advances both phases, rotates the buffer into two shifted
 * copies, draws them, decays the amplitude by 5 and requests another frame while running.
 * setSensitive raises the amplitude from an input level unless paused, and setPaused resets it to
 * the base value.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.belnofen.tais.R;

import util.Dimens;

/**
 * 麦克风波形View
 */
public class DoubleSinView extends View {

    // 振幅
    private float sensitive = 1;

    //转到状态：暂停中
    private boolean paused;

    // 每个点绘制竖线的长度
    private float waveOffset;

    // 波形偏移
    private int phase1, phase2;
    // 每次重绘波型位移的大小
    private int phaseStep1, phaseStep2;

    // 宽度
    private int width;
    // 高度
    private int height;

    // 轨迹点(音波)
    private float[] wave1;
    //画线用数组（一套坐标点）
    private float[] shiftedWave1;
    private float[] shiftedWave2;

    // 画笔
    private Paint paint;
    //抗锯齿
    private DrawFilter drawFilter;
    private boolean running;

    public DoubleSinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 绑定数据,利用正弦函数生成所有点坐标Y轴，波形坐标点数组(一套坐标点)
     */
    private void computeWave() {
        // One full sine period spans the view width, with an amplitude of sensitive pixels around
        // the vertical center; at width 200, column 50 is a quarter period, at center + sensitive.
        float wl = (float) (Math.PI * 2 / width);

        int offset = height / 2;
        for (int i = 0; i < width; i++) {
            wave1[i] = (float) (sensitive * Math.sin(i * wl) + offset);
        }
    }

    private void initView() {
        if (!isInEditMode()) {
            waveOffset = Dimens.getDimen(R.dimen.dp_3);
            phaseStep1 = Dimens.getDimen(R.dimen.dp_7);
            phaseStep2 = Dimens.getDimen(R.dimen.dp_10);
        }

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_6d1ba4));
        paint.setAntiAlias(true);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * 移动处理，通过数组错位实现左移效果：
     * 将正弦坐标点数组按偏移拆成两段，交换前后顺序复制到绘制用数组中。
     */
    private void shiftWaves() {
        // Rotates left by the phase, so shifted[j] = wave1[(j + phase) % width]; with width 10 and
        // phase 3, samples 3..9 are copied first, then 0..2.
        System.arraycopy(wave1, phase1, shiftedWave1, 0, width - phase1);
        System.arraycopy(wave1, 0, shiftedWave1, width - phase1, phase1);

        System.arraycopy(wave1, phase2, shiftedWave2, 0, width - phase2);
        System.arraycopy(wave1, 0, shiftedWave2, width - phase2, phase2);
    }

    public void stop() {
        running = false;
    }

    public void start() {
        startRunning(false);
    }

    public void startRunning(boolean invalidate) {
        running = true;
        if (invalidate) invalidate();
    }

    public float getSensitive() {
        return sensitive;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        phase1 = phase1 + phaseStep1;
        phase2 = phase2 + phaseStep2;
        // Phases wrap to 0 instead of taking a remainder, which keeps them in [0, width) for the
        // array copies.
        if (phase1 >= width) {
            phase1 = 0;
        }

        if (phase2 >= width) {
            phase2 = 0;
        }

        shiftWaves();

        for (int i = 0; i < width; i++) {
            canvas.drawLine(i, shiftedWave1[i] + waveOffset, i, shiftedWave1[i], paint);
            canvas.drawLine(i, shiftedWave2[i] + waveOffset, i, shiftedWave2[i], paint);
        }
        // The amplitude decays by 5 per frame; once it is at or below 1 the wave is no longer
        // recomputed, and the last computed shape keeps scrolling.
        sensitive -= 5;

        if (sensitive > 1) {
            computeWave();
        }

        // Frames chain only while running; start() does not invalidate, so startRunning(true) is
        // the call that starts a frame at once.
        if (running) invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Buffers are reallocated only when too small, with 10 spare slots, and are never shrunk.
        if (wave1 == null || wave1.length < width + 10) {
            wave1 = new float[width + 10];
            shiftedWave1 = new float[width + 10];
            shiftedWave2 = new float[width + 10];
        }

        computeWave();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;

        // Both pausing and resuming reset the wave to the base amplitude of 1.
        sensitive = 1;
        computeWave();
    }

    public void setSensitive(float sensitive) {
        if (!paused && sensitive > 0) {
            // The level is treated as dp and converted to pixels for the amplitude.
            this.sensitive = Dimens.dpToPx(sensitive);
            computeWave();
        }
    }
}
