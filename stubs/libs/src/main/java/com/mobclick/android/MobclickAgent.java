package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the older Umeng analytics agent, an outside service that is not rebuilt: it sends
 * nothing.
 */
public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
