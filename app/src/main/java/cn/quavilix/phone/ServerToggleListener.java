package cn.quavilix.phone;

import android.view.View;

import cn.quavilix.phone.network.ServiceManager;

/**
 * 启动/停止web服务按钮的监听器.
 * 
 */
final class ServerToggleListener implements View.OnClickListener {
	/** 父对象activity不为空 */
	final SpiritActivity activity;

	/**
	 * @param activity 父对象activity不为空
	 */
	ServerToggleListener(SpiritActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A webStatus of 1 means the service is running. Both branches disable the button and set
		// stopRequested. WebStatusReceiver re-enables the button and clears the flag when the
		// service broadcasts its new state.
		if (SpiritActivity.webStatus == 1) {
			// stop the webserver
			// stopping a service may take a number of seconds - thus, we should 
			// disable the button 
			activity.mainButton.setText(R.string.webStatus_stop);
			activity.mainButton
					.setBackgroundResource(R.drawable.button_background);
			ServiceManager.stopServices(activity.appContext);
			SpiritActivity.stopRequested = true;
			activity.mainButton.setClickable(false);
		} else {
			// start the webserver, disable the button until it reports back
			activity.mainButton.setText(R.string.webStatus_start);
			activity.mainButton
					.setBackgroundResource(R.drawable.startbutton_background);
			ServiceManager.startServices(activity.appContext);
			SpiritActivity.stopRequested = true;
			activity.mainButton.setClickable(false);
		}
	}
}
