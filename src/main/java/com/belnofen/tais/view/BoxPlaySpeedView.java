/*
 * Draws a five-gear speed selector over a rectangular track and lets the user pick a gear by
 * touch. The constructor reads colors, radii and a style mode from the themed attributes.
 * onMeasure derives the track geometry that both onDraw and onTouchEvent rely on. A touch-down
 * selects the gear under the finger, and the release reports the current gear to the listener.
 * Style 0 draws dots with text labels, style 1 short bars and style 2 squares.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnofen.tais.R;

import app.ids.ResourceIds;
import util.Dimens;

/**
 * 视屏播放速度选择控件
 */

public class BoxPlaySpeedView extends View {
	private Paint paint;
	//小点半径
	private int dotRadius = 6;
	//选中点半径
	private int selectedRadius = 9;
	private int trackHeight;
	private int trackWidth;
	private int startX;
	private int centerY;
	//档位数量
	private int gearCount = 5;
	//默认选中第三档
	private int currentIndex = 2;
	private Rect trackRect = new Rect();
	private int defaultColor;
	private int selectedColor;
	private float touchX;
	private String[] gearLabels = new String[]{"x.25", "x.5", "x1", "x2", "x4"};

	private float textY;

	private OnGearChangedListener gearChangedListener;
	//样式：0,点；1，直线；2，矩形
	private int styleMode;


	public BoxPlaySpeedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public int getCurrentItem() {
		return currentIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//==================绘制底部轨道====================
		paint.setColor(defaultColor);
		//绘制矩形轨道
		canvas.drawRect(trackRect, paint);

		//==================绘制档位====================
		for (int i = 0; i < gearCount; i++) {
			int radius;
			if (i == currentIndex) {
				paint.setColor(selectedColor);
				radius = selectedRadius;
			} else {
				paint.setColor(defaultColor);
				radius = dotRadius;
			}
			// Gear centers are trackWidth / gearCount apart, starting half a slot in; with width
			// 500 the centers are at 50, 150, 250, 350 and 450.
			int x = startX + trackWidth * i / gearCount;

			switch (styleMode) {
				case 1://直线
					canvas.drawRect(x - radius + 1, centerY - 3, x + radius - 1, centerY + 3, paint);
					break;
				case 2://矩形
					canvas.drawRect(x - radius + 1, centerY - radius + 1, x + radius - 1, centerY + radius - 1, paint);
					break;
				case 0:
				default://点
					canvas.drawCircle(x, centerY, radius, paint);
					// Labels are drawn only in the dot style, shifted left by half the small dot
					// radius rather than centered on the text width.
					float lableX = x - 0.5f * dotRadius;
					paint.setColor(0xffadadad);
					canvas.drawText(gearLabels[i], lableX, textY, paint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// With wrap_content the width fits gearCount + 1 slots of one dot diameter plus 5px, e.g.
		// 6 * (12 + 5) = 102 with the default radius; other modes keep the spec size.
		if (widthMode == MeasureSpec.AT_MOST) {
			widthSize = (gearCount + 1) * (dotRadius * 2 + 5);
		}

		if (heightMode == MeasureSpec.AT_MOST) {
			heightSize = selectedRadius * 3;
		}

		setMeasuredDimension(widthSize, heightSize);

		// Geometry is recomputed on each measure, and the track runs from the first gear center to
		// the last (startX to trackWidth - startX).
		trackWidth = getMeasuredWidth();
		trackHeight = getMeasuredHeight();
		startX = (trackWidth) / gearCount / 2;
		centerY = trackHeight / 2;

		// The preview uses a fixed 6px because the dimension helper is skipped in edit mode.
		int padding = isInEditMode() ? 6 : Dimens.getDimen(R.dimen.dp_2);
		trackRect.set(startX, centerY - padding, trackWidth - startX, centerY + padding);
		// The text baseline sits below the selected dot, offset by six paddings.
		textY = centerY + selectedRadius + padding * 6;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventAction = event.getAction();

		switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				//判断落在哪个档位内
				for (float i = 1; i <= gearCount; i++) {
					if (touchX < trackWidth * i / gearCount) {
						setCurrentItem((int) (i - 1));
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				//通知外界当前位置改变
				if (gearChangedListener != null) {
					gearChangedListener.onGearChanged(this, currentIndex);
				}
				break;
			default:
				break;
		}
		// Consuming the down event is what makes the later up event arrive here.
		return true;
	}

	/**
	 * 接口回调,监听当前档位改变
	 */
	public interface OnGearChangedListener {
		void onGearChanged(BoxPlaySpeedView v, int gear);
	}

	public void setCurrentItem(int item) {
		this.currentIndex = item;
		invalidate();
	}

	public void setDefaultColor(int color) {
		this.defaultColor = color;
		invalidate();
	}

	public void setOnGearChangedListener(OnGearChangedListener listener) {
		this.gearChangedListener = listener;
	}

	public void setSelectedColor(int color) {
		this.selectedColor = color;
		invalidate();
	}


	public BoxPlaySpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes are read by index into ResourceIds.themeIds: 0 is the style, 1 the default
		// color, 2 the dot radius, 3 the selected color and 4 the selected radius.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, ResourceIds.themeIds);

		defaultColor = typeArray.getColor(1, 0xffcccccc);
		selectedColor = typeArray.getColor(3, getResources().getColor(R.color.theme_color));
		dotRadius = typeArray.getDimensionPixelSize(2, dotRadius);
		selectedRadius = typeArray.getDimensionPixelSize(4, selectedRadius);
		styleMode = typeArray.getInt(0, 0);
		typeArray.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		float textSize = isInEditMode() ? 28 : Dimens.getDimen(R.dimen.font_14);
		paint.setTextSize(textSize);

		if (gearCount == 0) {
			setVisibility(GONE);
		}
	}
}
