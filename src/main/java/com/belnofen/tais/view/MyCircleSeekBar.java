/*
 * Draws a circular progress indicator. It is made of a pie wedge swept clockwise from the top in
 * proportion to progress/maxProgress, a grey disc inset over it, and a centred text label.
 * updateProgress clamps the value, can rewrite the label as a percentage, notifies the listener
 * and requests a redraw. onMeasure chooses a square size and rebuilds the two bounds rectangles
 * and the text size that onDraw uses, so a measure pass must come before drawing.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ids.ResourceIds;

public class MyCircleSeekBar extends View {
    /**
     * Stored as a float so the divisions in onDraw and updateProgress keep their fraction.
     * updateProgress limits it to maxProgress.
     */
    private float progress;
    private int maxProgress = 100;
    private int progressColor;
    private int completeColor;
    private Paint paint;
    private RectF outerBounds;
    private RectF innerBounds;
    private CharSequence text;
    private Rect textBounds = new Rect();
    private ProgressChangeListener progressListener;

    public interface ProgressChangeListener {
        void onProgressChanged(MyCircleSeekBar seekBar, float progress);

        void onProgressMin(MyCircleSeekBar seekBar);

        void onProgressMax(MyCircleSeekBar seekBar);
    }

    public MyCircleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        // Progress colour, complete colour, maximum and initial text are read by position in
        // ResourceIds.dimenIds.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.dimenIds);
        this.progressColor = ta.getColor(2, Color.RED);
        this.completeColor = ta.getColor(0, Color.GREEN);
        this.maxProgress = ta.getInt(1, maxProgress);
        this.text = ta.getString(3);
        ta.recycle();
        if (text == null)
            text = "0%";
    }

    /**
     * 刷新界面
     */
    public void updateProgress(int progress, boolean isUpdateText) {
        // The stored value is made positive first, but the branches below test the original
        // argument. With a maximum of 100, -30 is stored as 30, skips both checks and is shown as
        // "30.0%".
        this.progress = Math.abs(progress);
        if (progress == 0) {
            if (isUpdateText)
                this.text = "0%";
            if (progressListener != null)
                progressListener.onProgressMin(this);
        } else if (progress >= maxProgress) {
            this.progress = maxProgress;
            if (isUpdateText)
                this.text = "100%";
            if (progressListener != null)
                progressListener.onProgressMax(this);
        } else {
            if (isUpdateText) {
                // The percentage is cut down to one decimal place. With a maximum of 100, progress
                // 37 gives 370 and "37.0%"; with a maximum of 300, progress 1 gives 3.33,
                // truncated to 3, and "0.3%".
                int value = (int) (this.progress / maxProgress * 1000);
                this.text = value / 10d + "%";
            }
            if (progressListener != null)
                progressListener.onProgressChanged(this, this.progress);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Measured on every frame because the text or the text size may have changed since the
        // last draw. The bounds' offsets drive the centring below.
        paint.getTextBounds(text.toString(), 0, text.length(), textBounds);

        // 1.画外层发射弧形
        if (progress != maxProgress)
            paint.setColor(progressColor);
        else
            paint.setColor(completeColor);
        // The sweep starts at -90 degrees (12 o'clock). Progress 25 of 100 sweeps 90 degrees.
        // useCenter true closes the arc through the centre into a wedge.
        canvas.drawArc(outerBounds, -90, progress / maxProgress * 360, true, paint);

        // 2.画内层扇形
        paint.setColor(Color.GRAY);
        // The grey disc is inset 5px on each side, so only a 5px ring of the wedge stays visible
        // around it.
        canvas.drawArc(innerBounds, 0, 360, true, paint);

        // 3.绘制文本
        if (progress != maxProgress)
            paint.setColor(progressColor);
        else
            paint.setColor(completeColor);
        // 计算文本居中的位置
        int xPos = (int) ((outerBounds.width() / 2) - textBounds.width() / 2);
        // The baseline is placed so the text's bounding box is centred vertically.
        // textBounds.bottom is the part drawn below the baseline, so it is subtracted.
        int yPos = (int) ((outerBounds.height() / 2) + textBounds.height() / 2 - textBounds.bottom);
        canvas.drawText(text.toString(), xPos, yPos, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        final int WIDTH = 90;
        int width = WIDTH;
        // If either side is AT_MOST, the size is capped at 90px and at the smaller spec size. If
        // both are EXACTLY, the smaller size is used. Otherwise the size stays 90px. For example,
        // AT_MOST 200x150 gives 90, and EXACTLY 200x150 gives 150.
        if (widthSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(Math.min(widthSpecSize, heightSpecSize), WIDTH);
        } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            width = Math.min(widthSpecSize, heightSpecSize);
        }

        // Bounds and text size follow each measure pass that changes the size.
        if (outerBounds == null || outerBounds.width() != width) {
            outerBounds = new RectF(0, 0, width, width);
            // Text size is a third of the side, e.g. 30px for a 90px view. Both the text size and
            // the bounds are rebuilt only when the width changes.
            paint.setTextSize(width / 3);
        }
        // The inner disc rectangle is inset 5px on every side and rebuilt when the width changes.
        if (innerBounds == null || innerBounds.right != width - 5)
            innerBounds = new RectF(5, 5, width - 5, width - 5);
        setMeasuredDimension(width, width);
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.progressListener = listener;
    }

    /**
     * Sets the value without changing the label text.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }
}
