package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent, an outside service that is not rebuilt: it sends
 * nothing.
 */
public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void reportError(Context context, String error) {
		android.util.Log.e("MobclickAgent", error);
	}
}
