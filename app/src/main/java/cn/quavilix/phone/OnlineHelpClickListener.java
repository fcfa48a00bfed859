/*
 * On click, opens the feedback screen through UMFeedbackService, then finishes the owning
 * AboutActivity.
 */
package cn.quavilix.phone;

import android.view.View;

import com.umeng.fb.UMFeedbackService;

final class OnlineHelpClickListener implements View.OnClickListener {
	private final AboutActivity activity;

	OnlineHelpClickListener(AboutActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		UMFeedbackService.openUmengFeedbackSDK(activity);
		activity.finish();
	}
}
