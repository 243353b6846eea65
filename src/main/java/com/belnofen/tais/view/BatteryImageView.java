/*
 * Draws a battery fill over the image as a rectangle whose right edge grows with the charge level,
 * in a settable color. onMeasure records the view size and derives the pixels per level unit that
 * onDraw uses, and each setter requests a redraw.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 电池电量图片控件
 */
class BatteryImageView extends AppCompatImageView {
    private int color = Color.GRAY;
    private Paint paint;
    private int width, height;
    private int level;
    /**
     * Pixels per level unit; stays 10 until the first measure replaces it.
     */
    double scale = 10;

    public BatteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs, 0);
    }

    private void initPaint(Context context, AttributeSet attrs, int defStyle) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    }

    void setLevel(Integer level) {
        this.level = level;
        invalidate();
    }

    void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (level > 0) {
            paint.setColor(color);
            // With a 300px-wide view, scale is 3, so level 50 fills from x 1 to 50 * 3 - 5 = 145.
            int end = (int) (level * scale) - 5;
            canvas.drawRect(1, 2, end, height - 2, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 记录控件宽高
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Level 100 maps to the full measured width, less the 5px end inset used in onDraw.
        scale = width / 100.0;
    }
}
