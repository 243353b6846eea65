/*
 * Sizes the view so that when the parent fixes exactly one dimension, the other follows the
 * drawable's intrinsic aspect ratio. The ratio is applied to the content area inside the padding,
 * and the padding is added back before the size is reported. With no drawable, any dimension that
 * is not EXACTLY falls back to the suggested minimum.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belnofen.tais.view.smartimage.SmartImageView;

public class AutoFitImageView extends SmartImageView {

    public AutoFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int modeW = MeasureSpec.getMode(widthMeasureSpec);
        final int modeH = MeasureSpec.getMode(heightMeasureSpec);
        // Padding is subtracted here for the image area and added back to the measured size.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int width = widthSize;
        int height = heightSize;

        final Drawable drawable = getDrawable();
        if (drawable == null) {
            // Without a drawable, only dimensions the parent fixed exactly keep the spec size.
            if (modeW != MeasureSpec.EXACTLY) width = getSuggestedMinimumWidth();
            if (modeH != MeasureSpec.EXACTLY) height = getSuggestedMinimumHeight();
        } else {
            // Width-to-height ratio of the drawable; e.g. 400x200 gives 2.0, so an exact content
            // width of 300 yields height (int)(300 / 2.0 + 0.5) = 150.
            final float ratioW = ((float) drawable.getIntrinsicWidth()) / ((float) drawable.getIntrinsicHeight());
            // When both or neither dimension is EXACTLY, the spec sizes are kept unchanged.
            if (modeW == MeasureSpec.EXACTLY && modeH != MeasureSpec.EXACTLY) {
                height = (int) (width / ratioW + 0.5f);
            } else if (modeH == MeasureSpec.EXACTLY && modeW != MeasureSpec.EXACTLY) {
                width = (int) (height * ratioW + 0.5f);
            }
        }

        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }
}
