package cn.quavilix.messenger.slide;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sends one slide percentage (or "end", "back") to the other phone's /waiter/imageinfo. */
class PercentSendThread extends Thread {
	private final String url;

	PercentSendThread(Context context, String url) {
		this.url = url;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			Log.e("ImageShow", "percent " + url + ", e=" + e);
		}
	}
}
