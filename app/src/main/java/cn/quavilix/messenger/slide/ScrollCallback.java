package cn.quavilix.messenger.slide;

/** Told when a pager settles on another screen. */
public interface ScrollCallback {
	void onScreenChanged(int screen);
}
