/*
 * Handles the status broadcast by re-enabling the shared main button and clearing the static
 * stopRequested flag. It then stores the webstatus extra, 0 if absent, in SpiritActivity.webStatus
 * and asks the activity to refresh its UI with that value.
 */
package cn.quavilix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** 作为接收响应从服务中发过来的是否启动成功的Broadcast类 */
class WebStatusReceiver extends BroadcastReceiver {
	/** 父对象的activity不为null */
	final SpiritActivity	activity;

	/**
	 * 作为接收响应从服务中发过来的是否启动成功的Broadcast类
	 * @param activity 父对象的activity不为null
	 */
	WebStatusReceiver(SpiritActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		/** 收到服务状态广播后恢复按钮并更新界面 */
		// stopRequested=false，意味着，如果用户是点了关闭按钮，之前已经设为true
		SpiritActivity.stopRequested = false;
		activity.mainButton.setBackgroundResource(R.drawable.startbutton_background);
		activity.mainButton.setTextColor(activity.getResources().getColor(2131099648));
		activity.mainButton.setClickable(true);

		// Stored before updateUi is called, so the refresh and any other reader see the new value;
		// a missing extra counts as 0, the stopped code.
		SpiritActivity.webStatus = intent.getIntExtra("webstatus", 0);
		Log.i("IServer", "2, I have the Broadcast from service, intent=" + intent);

		activity.updateUi(System.currentTimeMillis(), "BroadcastReceiver", SpiritActivity.webStatus);
	}
}
