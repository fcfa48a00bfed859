package com.umeng.api.sns;

import android.content.Context;

/**
 * Stand-in for the Umeng share service, a sign-in service that is not rebuilt: nothing is posted.
 */
public class UMSnsService {
	public static void shareToSina(Context context, String text, Object listener) {
		android.util.Log.i("UMSnsService", "not shared: " + text);
	}
}
