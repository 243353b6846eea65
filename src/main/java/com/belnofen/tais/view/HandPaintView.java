/*
 * Slider-like control with a draggable handle bitmap drawn over 20 tick lines on the left, plus a
 * horizontal line at the handle's height. A touch-down on the handle starts a drag clamped to the
 * view's limits. Each press, move and release reports the handle's y as a fraction of the view
 * height to the data listener, with code 0, 1 or 2; press and release also reach the touch
 * listener. On release the handle returns to its rest point, at center x one row above the bottom,
 * unless floating is on. Both listeners must be set before the first measure or press.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnofen.tais.R;

import java.util.Objects;

import app.ids.ResourceIds;
import util.Dimens;

/**
 * 带手指抬起XY轴绘制处理的自定义视图
 */

public class HandPaintView extends View {
	private boolean pressed;
	private boolean floating;
	private boolean firstLayout = true;
	private float handleRadius;
	private float handleX, handleY;
	private float lineLength;
	private float leftLimit;
	private float bottomLimit;
	private float viewWidth, viewHeight;
	private float rowHeight;
	private float rightLimit;
	private Paint paint;
	private OnTouchDataChangedListener dataListener;
	private OnTouchChangedListener touchListener;
	private Bitmap bitmap;

	public HandPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * 初始化视图参数
	 *
	 * @param context 上下文对象
	 */
	private void initView(Context context, AttributeSet attrs) {
		int[] iconIds = ResourceIds.iconIds;

		TypedArray ta = context.obtainStyledAttributes(attrs, iconIds);
		// Attribute 0 of ResourceIds.iconIds chooses the small or big handle bitmap.
		boolean isSmall = ta.getBoolean(0, false);
		ta.recycle();

		paint = new Paint();
		paint.setStrokeWidth(Dimens.getDimen(R.dimen.dp_2));
		paint.setColor(getResources().getColor(R.color.gray_line));

		if (isSmall) {
			this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_draw_button_small);
		} else {
			this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_draw_button_big);
		}

		// Half the bitmap width, by integer division (a 45px bitmap gives 22), serves as both the
		// hit radius and the left drag limit.
		handleRadius = (bitmap.getWidth()) / 2;
		lineLength = Dimens.getDimen(R.dimen.dp_25);
	}

	/**
	 * 复位
	 */
	public void resetHandle() {
		handleX = leftLimit;
		handleY = bottomLimit;
	}

	public boolean isFloating() {
		return floating;
	}

	/**
	 * 设置手柄位置
	 *
	 * @param x 坐标X
	 * @param y 坐标Y
	 */
	public void setHandlePosition(float x, float y) {
		handleX = x;
		handleY = y;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = this.paint;

		paint.setAlpha(0xff);

		//绘制左边滚动参考线,每档绘制一条线
		for (int i = 1; i < 21; i++) {
			float posY = rowHeight * i;
			canvas.drawLine(0, posY, lineLength, posY, paint);
		}

		if (isEnabled() == false) {
			// When disabled, the handle and its line are drawn at alpha 0x46 over full-alpha
			// ticks.
			paint.setAlpha(0x46);
			//draw handle
			canvas.drawLine(0, handleY, viewWidth, handleY, paint);
			canvas.drawBitmap(bitmap, handleX - handleRadius, handleY - handleRadius, paint);
			return;
		}
		//draw handle
		canvas.drawLine(0, handleY, viewWidth, handleY, paint);
		canvas.drawBitmap(bitmap, handleX - handleRadius, handleY - handleRadius, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();

		float bodyWidth = (viewWidth / 2 - handleRadius);
		float bodyHeight = bitmap.getHeight();
		rightLimit = viewWidth - handleRadius;
		rowHeight = viewHeight / 21;

		// viewWidth / 2 - handleRadius + handleRadius, so the rest x is the horizontal center.
		this.leftLimit = bodyWidth + handleRadius;
		this.bottomLimit = viewHeight - rowHeight;
		//第一次布局处理
		if (firstLayout) {
			firstLayout = false;
			resetHandle();
		}

		// Throws if no data listener is set, and reports the current y fraction with code 1 on
		// every measure.
		Objects.requireNonNull(dataListener, "初始化控件之后，必须传入此对象");
		dataListener.onDataChanged(1, handleY / viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//不可用时不处理触摸事件
		if (isEnabled() == false) return true;
		float curX = event.getX();
		float curY = event.getY();
		float dx = handleX - curX;
		float dy = handleY - curY;
		float xy = dx * dx + dy * dy;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press counts only inside the handle circle, compared by squared distance; with
				// radius 30, dx 18 and dy 20 give 724 < 900 and are accepted.
				pressed = xy < handleRadius * handleRadius;
				if (pressed) {
					dataListener.onDataChanged(0, handleY / viewHeight);
					touchListener.onTouchDown();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressed) {
					// Unless floating, the handle springs back to its rest point on release or cancel.
					if (floating == false) {
						resetHandle();
					} else {
						// In floating mode the handle stays at the drop point, kept within the drag
						// limits as moves are.
						setHandlePosition(Math.min(Math.max(curX, handleRadius), rightLimit),
								Math.min(Math.max(curY, 0), bottomLimit));
					}
					dataListener.onDataChanged(2, handleY / viewHeight);
					touchListener.onTouchUp();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					// Keeps the handle center within x [handleRadius, rightLimit] and y [0,
					// bottomLimit].
					if (curX < handleRadius) curX = handleRadius;
					if (curY < 0) curY = 0;
					if (curX > rightLimit) curX = rightLimit;
					if (curY > bottomLimit) curY = bottomLimit;
					handleX = curX;
					handleY = curY;

					dataListener.onDataChanged(1, handleY / viewHeight);
				}
				break;
			default:
				break;
		}

		// Redraws after every event, even one that did not press the handle.
		invalidate();
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	public void setFloat(boolean value) {
		// Turning floating off returns the handle to rest and reports a release with code 2.
		if (value == false) {
			resetHandle();
			dataListener.onDataChanged(2, handleY / viewHeight);
			invalidate();
		}
		this.floating = value;
	}

	public void setLoop(boolean value) {
		// Turning this off only reports the current position as a release; the value itself is not
		// kept.
		if (value == false) {
			dataListener.onDataChanged(2, handleY / viewHeight);
		}
	}

	public void setOnTouchChangedListener(OnTouchChangedListener l) {
		touchListener = l;
	}

	public void setOnTouchDataChangedListener(OnTouchDataChangedListener l) {
		dataListener = l;
	}

	/**
	 * 当数据发生改变时调用
	 */
	public interface OnTouchDataChangedListener {
		/**
		 * way：按下0,移动1,抬起2
		 */
		void onDataChanged(int way, float value);
	}

	/**
	 * 当Touch事件发生改变时被调用
	 */
	public interface OnTouchChangedListener {
		void onTouchUp();

		void onTouchDown();
	}
}
