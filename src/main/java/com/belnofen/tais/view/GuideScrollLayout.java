/*
 * Horizontal pager that lays its children side by side and pages between them by finger. Drags
 * scroll the content directly within the first and last page. On release, a fast fling moves one
 * page; otherwise the view snaps to the nearest page, animated by a Scroller that computeScroll
 * advances frame by frame. currentPage is updated on each page change, restored in onMeasure and
 * reported to the listener.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 欢迎向导页面控件，支持手势滑屏左右切换页面
 */

public class GuideScrollLayout extends ViewGroup {

	private OnViewChangeListener listener;

	private Scroller scroller;
	private int currentPage;

	//速度检测
	private VelocityTracker velocityTracker;
	private float lastX;

	//引导页初始位置
	private int initialPage = 0;

	public GuideScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	/**
	 * 判断是否能滑动
	 */
	private boolean canScroll(int val) {
		// val is the pending scroll delta, positive toward later pages; leftward scroll is refused
		// at scrollX <= 0, and rightward scroll once scrollX reaches the last page's offset.
		if ((getScrollX() <= 0) && val < 0) {
			return false;
		}
		return (getScrollX() < (getChildCount() - 1) * getWidth()) || val <= 0;
	}

	private void initScroller(Context context) {
		currentPage = initialPage;
		scroller = new Scroller(context);
	}

	/**
	 * 滑屏到最接近的位置
	 */
	public void snapToNearestPage() {
		int scrollWidth = getWidth();
		int currentSpaceX = getScrollX() + scrollWidth / 2;
		// Adding half a width before dividing picks the page that shows most; with width 1000,
		// scrollX 1400 gives page 1 and scrollX 1600 gives page 2.
		int pageIndex = currentSpaceX / scrollWidth;
		scrollToPage(pageIndex);
	}

	/**
	 * 滚动动画未结束时持续更新滚动位置
	 */
	@Override
	public void computeScroll() {
		// True while the animation runs, so each frame applies the position and asks for another
		// draw until the scroll finishes.
		if (scroller.computeScrollOffset()) {
			//获取当前偏移坐标
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			scrollTo(x, y);
			postInvalidate();
		}
	}

	/**
	 * 滚动到指定索引的页面
	 * 如果已在该位置，忽略本次调用
	 */
	public void scrollToPage(int whichPage) {
		// Clamped to valid indexes; with no children, min gives -1 and max raises it to 0.
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		//判断该页面是否已经就显示在中心位置
		if (getScrollX() != whichPage * getWidth()) {
			int delta = whichPage * getWidth() - getScrollX();
			//偏移值,总时长
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			//设定所在页面
			currentPage = whichPage;
			invalidate();
			// The listener fires only when a scroll is actually started, not when the page is
			// already in place.
			if (listener != null) listener.onPageChanged(currentPage);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed only when the layout changed; GONE children take no horizontal slot.
		if (changed) {
			int childLeft = 0;
			for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					int childWidth = child.getMeasuredWidth();
					child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Each child gets this layout's own specs, so with an exact width every page is as
			// wide as the view.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Restores the offset of the current page after a size change.
		scrollTo(currentPage * widthSize, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float curX = event.getX();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				if (!scroller.isFinished()) {
					scroller.abortAnimation();// 停止动画
				}
				lastX = curX;
				break;
			case MotionEvent.ACTION_MOVE:
				// Previous minus current x: moving the finger left gives a positive scroll toward
				// later pages, and lastX advances only when the move is applied.
				int deltaX = (int) (lastX - curX);
				if (canScroll(deltaX)) {
					if (velocityTracker != null) {
						velocityTracker.addMovement(event);// 记录速度
					}
					lastX = curX;
					scrollBy(deltaX, 0);// 按手指滑动距离滚动
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int velocityX = 0;
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
					// Velocity is in px per second; a positive value means the finger moved right,
					// toward the previous page, and 600 px/s is the fling threshold.
					velocityTracker.computeCurrentVelocity(1000);
					// 水平方向速度
					velocityX = (int) velocityTracker.getXVelocity();
				}
				if (velocityX > 600 && currentPage > 0) {
					scrollToPage(currentPage - 1);
				} else if (velocityX < -600 && currentPage < getChildCount() - 1) {
					scrollToPage(currentPage + 1);
				} else {
					snapToNearestPage();
				}

				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
		}
		// Always consumes the event so that move and up events keep arriving.
		return true;// 响应滑动
	}


	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 页面改变回调接口
	 */
	public interface OnViewChangeListener {
		void onPageChanged(int whichScreen);
	}
}
