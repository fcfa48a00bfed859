package cn.quavilix.messenger;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

/**
 * "同意" to a share offer: lists the offered files, answers the sender (code 1) and downloads each
 * file from it on a thread of its own.
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {
	private final FileReceiverActivity activity;
	private final String remoteIp;

	DialogConfirmListener(FileReceiverActivity activity, String remoteIp) {
		this.activity = activity;
		this.remoteIp = remoteIp;
	}

	public void onClick(DialogInterface dialog, int which) {
		final List taskIds = activity.parseSharedFiles();
		new Thread() {
			public void run() {
				activity.answerSender(remoteIp, 1);
				for (Object taskId : taskIds) {
					int index = activity.findTaskIndex((String) taskId);
					Map map = (Map) FileReceiverActivity.fileList.get(index);
					int status;
					try {
						status = activity.downloadFile(remoteIp, (String) map.get("fileuri"), (String) map.get("filepath"), index);
					} catch (RuntimeException e) {
						// the sender no longer has the file: its answer has no length
						status = FileReceiverActivity.PROGRESS_STATUS_FAILED;
					}
					map.put("status", status);
					activity.handler.sendEmptyMessage(FileReceiverActivity.HANDLE_TASK);
				}
			}
		}.start();
	}
}
