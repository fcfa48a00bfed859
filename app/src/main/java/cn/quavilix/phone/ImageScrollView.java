/*
 * Provides a horizontal pager that lays its children side by side, each one view wide, and
 * animates between them with a `Scroller`. Touches feed a `GestureDetector` driven by
 * `ScrollGestureListener`, and on release the view snaps to the nearest screen unless
 * `touchHandled` is set. `scrollToScreen` updates the static `currentScreen` and notifies the
 * registered `StatusCallback`, which `GuideActivity` uses.
 */
package cn.quavilix.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ImageScrollView extends ViewGroup {
	/**
	 * Static, so every instance shares it and it outlives any one view.
	 */
	public static int currentScreen = 0;

	private StatusCallback scrollCallback;
	private Scroller scroller = null;
	private GestureDetector gestureDetector = null;
	/**
	 * When true at `ACTION_UP`, the snap is skipped; it is reset to false after each release.
	 */
	boolean touchHandled = false;

	public ImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void snapToNearestScreen() {
		// Rounds to the nearest screen and is not clamped to the child count. With a width of 480,
		// a scrollX of 250 gives (250+240)/480 = 1, while 200 gives 440/480 = 0.
		int screenIndex = (getScrollX() + (getWidth() / 2)) / getWidth();
		scrollToScreen(screenIndex);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(
				new ScrollGestureListener(this, context));
	}

	public void scrollToScreen(int whichScreen) {
		if (whichScreen != currentScreen && getFocusedChild() != null
				&& getFocusedChild() == getChildAt(currentScreen)) {
			// Only clear focus when going elsewhere.
			getFocusedChild().clearFocus();
		}

		// The duration is 2 ms per pixel. With a target of 2, a width of 480 and a scrollX of 500,
		// delta is 960-500 = 460 px over 920 ms.
		final int delta = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0,
				Math.abs(delta) * 2);
		invalidate(); // Redraw

		// Update the UI indicating the current screen
		currentScreen = whichScreen;
		if (scrollCallback != null)
			scrollCallback.onStatusChanged(currentScreen);
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame scrolls to the current `Scroller` position and
		// schedules another frame; this stops once `computeScrollOffset` returns false.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.setVisibility(View.VISIBLE);
			// The sizes are passed as raw ints, which read as UNSPECIFIED measure specs.
			child.measure(r - l, b - t);
			// Child i sits at x = i times the width, so with a width of 480, child 2 spans 960 to
			// 1440.
			child.layout(childLeft, 0, childLeft + getWidth(), getHeight());
			childLeft += getWidth();
		}
	}

	// Passes touches to the gesture detector; on release, snaps to the
	// nearest screen unless the gesture already moved to one
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);

		// Check for screen changes
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (!touchHandled) {
				snapToNearestScreen();
			}
			touchHandled = false;
		}
		// Returning true claims the gesture, so the later MOVE and UP events keep arriving here.
		return true;
	}

	public void setScrollToScreenCallback(StatusCallback observer) {
		this.scrollCallback = observer;
	}

}
