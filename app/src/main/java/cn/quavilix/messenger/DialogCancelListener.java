package cn.quavilix.messenger;

import android.content.DialogInterface;

/** "拒绝" to a share offer: answers the sender (code 2) and downloads nothing. */
class DialogCancelListener implements DialogInterface.OnClickListener {
	private final FileReceiverActivity activity;
	private final String remoteIp;

	DialogCancelListener(FileReceiverActivity activity, String remoteIp) {
		this.activity = activity;
		this.remoteIp = remoteIp;
	}

	public void onClick(DialogInterface dialog, int which) {
		new Thread() {
			public void run() {
				activity.answerSender(remoteIp, 2);
			}
		}.start();
	}
}
