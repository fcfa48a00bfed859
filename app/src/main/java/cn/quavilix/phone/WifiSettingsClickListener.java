/*
 * Opens the system Wi-Fi settings screen when clicked. If no activity can handle that intent, it
 * shows a short toast with a fixed label and logs the exception instead of letting it propagate.
 */
package cn.quavilix.phone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import cn.quavilix.phone.network.ToastUtil;

/**
 *  wifi底部设置链接监听器
 * 
 */
final class WifiSettingsClickListener implements View.OnClickListener {
	/** 父对象activity不为空 */
	final SpiritActivity activity;

	/**
	 * @param activity
	 *            父对象activity不为空
	 */
	WifiSettingsClickListener(SpiritActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {

			// The toast uses the application context rather than the activity.
			ToastUtil.showTextToast(activity.appContext, "wifi设置");

			Log.e("IServer", "ActivityNotFoundException " + e);
		}
	}
}
