package cn.quavilix.messenger;

import android.os.Handler;
import android.os.Message;

/**
 * The received-files screen's messages: 5 a row changed, 2 the name card import's answer, 3 a
 * share offer to ask about.
 */
class ReceiverHandler extends Handler {
	private final FileReceiverActivity activity;

	ReceiverHandler(FileReceiverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case FileReceiverActivity.HANDLE_TASK:
			activity.refreshAdapter();
			break;
		case 2:
			if (activity.progressDialog != null)
				activity.progressDialog.dismiss();
			activity.showImportResult((String) msg.obj);
			break;
		case 3:
			activity.removeDialog(1);
			activity.showDialog(1);
			break;
		}
	}
}
