package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback service, an outside service that is not rebuilt: no reply ever
 * comes, and the feedback screen it would open is not there.
 */
public class UMFeedbackService {
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
		android.util.Log.i("UMFeedbackService", "feedback screen is not available");
	}
}
