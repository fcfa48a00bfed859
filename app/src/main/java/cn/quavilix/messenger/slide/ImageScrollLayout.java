/*
 * A horizontal pager whose children sit side by side, each one screen wide, starting on screen 1.
 * Dragging moves the content and reports, as a percentage, how far it has come toward screen 0 to
 * the host named by ip. Each report goes through the handler to a fresh PercentSendThread. On
 * release the view snaps to a screen by fling speed or by nearness and sends "end". When the
 * target is screen 0, it stops further reports and broadcasts the finish action.
 */
package cn.quavilix.messenger.slide;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ImageScrollLayout extends ViewGroup {
	private ScrollCallback callback;
	private String ip;
	private Context context;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	/**
	 * The X of the last touch event seen, shared by intercept and touch handling to measure each
	 * step.
	 */
	private float lastX;
	private int currentScreen, touchSlop;
	private int initialScreen = 1;
	/**
	 * 0 while resting; 1 once a drag is under way, or when a scroll animation was running at touch
	 * down, which makes onInterceptTouchEvent take the gesture from the children.
	 */
	private int touchState = 0;
	/**
	 * The last percentage sent in this gesture, so moves that leave the value unchanged send
	 * nothing; it is reset to 0 on release.
	 */
	int lastPercent = 0;
	/**
	 * Set for good once a release targets screen 0; after that, moves send no percentages.
	 */
	boolean percentEnded = false;
	PercentSendThread percentSender;
	Handler handler = new PercentHandler(this);

	private void sendPercent(String url) {
		Message msg = handler.obtainMessage();
		msg.obj = url;
		handler.sendMessage(msg);
	}

	/**
	 * Rounds the scroll offset to the closest screen: at width 1000, scroll 1400 gives (1400 +
	 * 500) / 1000 = 1, and scroll 1600 gives 2.
	 */
	public void snapToNearest() {
		int screenWidth = getWidth();
		int delta = (getScrollX() + (screenWidth / 2));
		int snapTo = delta / screenWidth;
		scrollToScreen(snapTo);
	}

	/**
	 * Clamps the target to the children, then animates there at 2 ms per pixel, so a full screen
	 * of 1000 pixels takes 2 seconds. currentScreen and the callback change at once, before the
	 * animation ends, and nothing happens when the view is already in place.
	 */
	public void scrollToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			currentScreen = whichScreen;
			invalidate();
			if (callback != null)
				callback.onScreenChanged(currentScreen);
		}

	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Called during drawing; each step applies the scroller's position and asks for another frame
	 * until the animation finishes.
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public ImageScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		this.context = context;
		currentScreen = initialScreen;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Takes the gesture from the children once horizontal travel since the down event passes the
	 * touch slop, or at once when a down lands on a running animation. After that, every move is
	 * intercepted until up or cancel.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Log.d("ImageScrollLayout", "onInterceptTouchEvent-slop:" + touchSlop);
		final float focusX = event.getX();
		final int action = event.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(lastX - focusX);
			if (xDiff > touchSlop) {
				touchState = 1;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			lastX = focusX;
			touchState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = 0;
			break;
		}
		return touchState != 0;
	}

	/**
	 * Places visible children left to right at their measured widths; gone children take no space.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		int childLeft = 0;
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * Both sizes must be exact, or an IllegalStateException is thrown. Every child gets the same
	 * specs, so each is one screen wide. The scroll is reset to currentScreen's offset, so a new
	 * width keeps the same screen in view.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("ImageScrollLayout", "onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		scrollTo(currentScreen * width, 0);
	}

	/**
	 * Consumes every event. Moves scroll by finger travel within the content's bounds and report
	 * progress; release picks the target screen and reports the end.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final String url = "http://" + ip + ":2012/waiter/imageinfo";

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.d("ImageScrollLayout", "event down!");
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (lastX - x);
			Log.d("ImageScrollLayout", "deltaX = " + deltaX);
			lastX = x;
			Log.d("ImageScrollLayout", "x = " + x);
			// A finger moving right gives a negative delta, which scrolls left but never past
			// offset 0: at scroll 30, a delta of -50 scrolls only -30.
			if (deltaX < 0) {
				Log.d("ImageScrollLayout", "getScrollX = " + getScrollX());
				if (getScrollX() > 0) {
					scrollBy(Math.max(getScrollX() * -1, deltaX), 0);
				}
			} else if (deltaX > 0) {
				// The room left before the last child's right edge reaches the view's right edge;
				// a leftward drag scrolls no further than that.
				final int availableToScroll = getChildAt(getChildCount() - 1)
						.getRight()
						- getScrollX() - getWidth();
				Log.d("ImageScrollLayout", "availableToScroll = "
						+ availableToScroll);
				if (availableToScroll > 0) {
					scrollBy(Math.min(availableToScroll, deltaX), 0);
				}
			}
			// Runs from 100 at offset 0, with screen 0 fully shown, down to 0 at one screen width:
			// width 1000 and offset 250 give 100 - 25 = 75.
			final int percent = 100 - Math.abs(getScrollX()) * 100
					/ getWidth();
			Log.d("ImageScrollLayout", "percent = " + percent);
			if (lastPercent != percent && !percentEnded) {
				sendPercent(url + "?percent=" + percent);
				lastPercent = percent;
			}
			break;

		case MotionEvent.ACTION_UP:
			Log.d("ImageScrollLayout", "event : up");

			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000);

			int velocityX = (int) velocityTracker.getXVelocity();
			Log.d("ImageScrollLayout", "velocityX:" + velocityX);
			// Velocity is in pixels per second: above 600 toward the right flings back to the
			// previous screen, below -600 flings to the next, and otherwise the nearest screen
			// wins.
			if (velocityX > 600 && currentScreen > 0) {
				Log.d("ImageScrollLayout", "snap left");
				scrollToScreen(currentScreen - 1);
			} else if (velocityX < -600
					&& currentScreen < getChildCount() - 1) {
				Log.d("ImageScrollLayout", "snap right");
				scrollToScreen(currentScreen + 1);
			} else {
				snapToNearest();
			}

			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = 0;
			lastPercent = 0;
			sendPercent(url + "?percent=end");
			Log.d("ImageScrollLayout", "percent = end");
			// currentScreen already holds the target set by scrollToScreen, so this acts on where
			// the view is heading, not where it has arrived; the interrupt reaches only the newest
			// sender thread.
			if (getCurrentScreen() == 0) {
				percentEnded = true;
				context.sendBroadcast(new Intent(
						"cn.quavilix.action.FINISH_ME"));
				if (percentSender != null)
					percentSender.interrupt();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		return true;
	}

	public void setScrollToScreenCallback(ScrollCallback callback) {
		this.callback = callback;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Jumps to the clamped screen without animation or callback; before layout getWidth() is 0, so
	 * the offset stays 0 until onMeasure scrolls to currentScreen.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		currentScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}


	/** Sends each percentage on a thread of its own, the latest one kept as percentSender. */
	static class PercentHandler extends Handler {
		private final ImageScrollLayout layout;

		PercentHandler(ImageScrollLayout layout) {
			this.layout = layout;
		}

		/**
		 * Runs on the looper of the thread that created the layout, since the handler is built in
		 * a field initializer; sends may overlap, because nothing waits for the previous thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			layout.percentSender = new PercentSendThread(layout.context, (String) msg.obj);
			layout.percentSender.start();
		}
	}
}
