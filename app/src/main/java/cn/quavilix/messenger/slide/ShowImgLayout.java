/*
 * A horizontal pager like ImageScrollLayout but without touch handling: children sit side by side,
 * one screen wide, starting on screen 1. The position is driven from outside, by screen index or
 * by a percentage of the way toward screen 0. Percentage moves animate with the shared Scroller
 * and leave currentScreen alone; only scrollToScreen and setToScreen change it. computeScroll
 * applies each animation step.
 */
package cn.quavilix.messenger.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ShowImgLayout extends ViewGroup {

	private ScrollCallback callback;
	private Scroller scroller;
	private int currentScreen;
	/**
	 * The screen shown at creation; onMeasure scrolls to it once the width is known.
	 */
	private int defaultScreen = 1;

	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public ShowImgLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowImgLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		currentScreen = defaultScreen;
		
	}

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

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("ScrollLayout", "onMeasure");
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

	public void setScrollToScreenCallback(ScrollCallback callback) {
		this.callback = callback;
	}

	/**
	 * Jumps at once to the clamped screen, with no animation or callback.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		currentScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	/**
	 * Animates at 2 ms per pixel to the clamped screen and reports the change; currentScreen is
	 * updated at once, and nothing happens when the view is already there.
	 */
	public void scrollToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		Log.d("ScrollLayout", "whichScreen is " + whichScreen
				+ " getScrollX is " + getScrollX());
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			Log.d("ScrollLayout", "delta is " + delta);
			scroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			currentScreen = whichScreen;
			invalidate();
			if (callback != null) {
				callback.onScreenChanged(currentScreen);
			}
		}
	}

	/**
	 * Animates from screen 1's offset leftward by the given share of a width: at width 1000 and 30
	 * percent, from 1000 to 700. Whatever offset the view had before is ignored.
	 */
	public void scrollByPercent(int percent) {
		int screenWidth = getWidth();
		int delta = screenWidth * percent / 100;
		scroller.startScroll(screenWidth, 0, -delta, 0, Math.abs(-delta) * 2);
		invalidate();
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Animates from newPercent's offset to oldPercent's, where p percent sits at width - width * p
	 * / 100. With width 1000, (50, 30) starts at 700 and moves -200 to 500, the offset for 50;
	 * (30, 50) starts at 500 and moves +200 to 700. Equal values do nothing.
	 */
	public void scrollByPercentChange(int oldPercent, int newPercent) {
		if (oldPercent > newPercent) {
			int screenWidth = getWidth();
			int start = screenWidth * newPercent / 100;
			int delta = screenWidth * (oldPercent - newPercent) / 100;
			scroller.startScroll(screenWidth - start, 0, -delta, 0,
					Math.abs(-delta) * 2);
			invalidate();
		} else if (oldPercent < newPercent) {
			int screenWidth = getWidth();
			int start = screenWidth * newPercent / 100;
			int delta = screenWidth * (newPercent - oldPercent) / 100;
			scroller.startScroll(screenWidth - start, 0, delta, 0,
					Math.abs(-delta) * 2);
			invalidate();
		}
	}

}
