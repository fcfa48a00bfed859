/*
 * Finishes the owning AboutActivity when its view is clicked, and does nothing else.
 */
package cn.quavilix.phone;

import android.view.View;

final class FeedbackClickListener implements View.OnClickListener {
	private final AboutActivity activity;

	FeedbackClickListener(AboutActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
