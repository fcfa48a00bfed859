/*
 * Each timer tick passes Receiver.pollTransferProgress the URL serverUrl + taskId, the push's
 * notification and this task itself.
 */
package cn.quavilix.messenger;

import android.app.Notification;

import java.util.TimerTask;

/** Polls one push's progress into its notification. */
class ProgressPollTask extends TimerTask {
	private final Receiver receiver;
	private final String taskId;
	private final String serverUrl;
	private final Notification notification;

	ProgressPollTask(Receiver receiver, String taskId, String serverUrl, Notification notification) {
		this.receiver = receiver;
		this.taskId = taskId;
		this.serverUrl = serverUrl;
		this.notification = notification;
	}

	public void run() {
		receiver.pollTransferProgress(serverUrl + taskId, notification, this);
	}
}
