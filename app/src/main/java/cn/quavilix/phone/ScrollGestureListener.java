/*
 * Turns gestures on an ImageScrollView into paging: a drag moves the content with the finger while
 * inside the first and last screen, and a fast fling jumps one screen. The page index comes from
 * the static ImageScrollView.currentScreen, and a fling that changes page sets touchHandled on the
 * view.
 */
package cn.quavilix.phone;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 滚动事件的监听者
 *
 */
final class ScrollGestureListener implements GestureDetector.OnGestureListener {
	/** 父对象ＵＩ */
	final ImageScrollView  view;
	/** 应用程序上下文信息，不为null */
	final Context   context;

	/**
	 * @param view 父类ＵＩ的Scroll对象,不为null
	 * @param context 应用程序上下文信息，不为null
	 */
	ScrollGestureListener(ImageScrollView view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Below the device's scaled minimum fling velocity nothing changes, yet the event is still
		// reported as consumed.
		if (Math.abs(velocityX) > ViewConfiguration.get(context)
		    .getScaledMinimumFlingVelocity()) {
		// Positive X velocity means the finger moved right, which reveals the previous screen;
		// screen 0 has none.
		if (velocityX > 0 && ImageScrollView.currentScreen > 0) { // Fling left
			view.touchHandled = true;
            view.scrollToScreen(ImageScrollView.currentScreen - 1);
		} else if (velocityX < 0
		    && ImageScrollView.currentScreen < view.getChildCount() - 1) { // Fling right
			view.touchHandled = true;
            view.scrollToScreen(ImageScrollView.currentScreen + 1);
		}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		/**
		 * 只在未越过首尾屏时才跟随滚动
		 * 
		 * 从左向右  
		 *   左边到右边距离距离distanceX大于0
		 *   view.getScrollX() < view.getWidth() * (view.getChildCount() - 1)
		 *   
		 * 从右到左
		 *   右边到左边的距离distanceX，小于0
		 *   getScrollX()大于零
		 * */
		if ((distanceX > 0 && view.getScrollX() < view.getWidth()
		                                        * (view.getChildCount() - 1))
		    || (distanceX < 0 && view.getScrollX() > 0)) {
				// Worked case: width 480 and 3 children give a limit of 960; at scrollX 950 a drag
				// of 20 still runs and ends at 970, because the limit is checked before moving.
				view.scrollBy((int) distanceX, 0);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
