package cn.quavilix.messenger;

import android.content.DialogInterface;

import cn.quavilix.messenger.util.DeviceNameUtil;
import cn.quavilix.phone.network.NetworkUtil;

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
				activity.sendBackMessage(remoteIp, DeviceNameUtil.getDeviceName(activity) + ","
						+ NetworkUtil.getLocalIp(activity) + ",2");
			}
		}.start();
	}
}
