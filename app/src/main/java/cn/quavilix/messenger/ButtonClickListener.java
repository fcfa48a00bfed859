package cn.quavilix.messenger;

import android.view.View;

/**
 * The list's two buttons: the first clears the list and the received name cards, the second leaves.
 */
class ButtonClickListener implements View.OnClickListener {
	private final FileReceiverActivity activity;

	ButtonClickListener(FileReceiverActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (view.getId() == R.id.button_one) {
			FileReceiverActivity.fileList.clear();
			activity.clearNameCardDir();
			activity.refreshAdapter();
		} else {
			activity.finish();
		}
	}
}
