/*
 * Finishes the owning HelpActivity when its view is clicked, and does nothing else.
 */
package cn.quavilix.phone;

import android.view.View;

final class HelpButtonListener implements View.OnClickListener {
	private final HelpActivity activity;

	HelpButtonListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
