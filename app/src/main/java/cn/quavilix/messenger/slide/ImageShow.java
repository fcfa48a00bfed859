/*
 * Shows one media image, picked by the imageId extra, inside an ImageScrollLayout that reports the
 * user's drag to the host named by the ip extra. A percent page is inflated into the layout before
 * the picture page, so the picture sits on the layout's starting screen 1. A receiver registered
 * from onStart to onStop closes the activity when the layout broadcasts the finish action. Back on
 * screen 1 sends "back" before the usual handling.
 */
package cn.quavilix.messenger.slide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.view.MediaImageLoader;

public class ImageShow extends Activity {

	Handler handler = new ImageHandler(this);
	private MediaImageLoader imageShowLoader;
	private ImageScrollLayout scrollLayout;
	private ImageView imageView;
	FinishReceiver receiver;
	private String ip;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img_layout);
		Intent intent = getIntent();
		long id = intent.getLongExtra("imageId", -1L);
		ip = intent.getStringExtra("ip");
		Log.d("ImageShow", "ID == " + id);
		Log.d("ImageShow", "Ip == " + ip);
		// Without an id or an ip, nothing is inflated or loaded and scrollLayout stays null, which
		// the later null checks allow for.
		if (id == -1 || TextUtils.isEmpty(ip)) {
			Log.e("ImageShow", "the id got is  -1 or ip is null");
		} else {
			scrollLayout = (ImageScrollLayout) findViewById(R.id.scrollLayout);
			scrollLayout.setIp(ip);
			LayoutInflater.from(this).inflate(R.layout.percent_text, scrollLayout);

			LayoutInflater.from(this).inflate(R.layout.show_img_pic,
					scrollLayout);
			imageView = (ImageView) findViewById(R.id.show_img);
			imageShowLoader = new MediaImageLoader(this, 0, 12);
			imageShowLoader.load(imageView, id);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("ImageShow", "-------------onDestroy------------");
		if (imageShowLoader != null)
			imageShowLoader.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sent only while the picture is showing; returning the super result keeps Back's
			// normal finishing.
			if (scrollLayout != null && scrollLayout.getCurrentScreen() == 1) {
				String url = "http://" + ip + ":2012/waiter/imageinfo";
				url += "?percent=back";
				PercentSendThread sendThread = new PercentSendThread(this, url);
				sendThread.start();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (imageShowLoader != null)
			imageShowLoader.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is made once and registered on every start, matching the unregister on
		// every stop.
		if (receiver == null)
			receiver = new FinishReceiver(this);
		registerReceiver(receiver, new IntentFilter(
				"cn.quavilix.action.FINISH_ME"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is caught and logged here.
		try {
			if (receiver != null)
				unregisterReceiver(receiver);
		} catch (Exception ex) {
			Log.e("ImageShow", "Exception is " + ex);
		}
	}


	/** The screen's handler; no code posts to it. */
	static class ImageHandler extends Handler {
		ImageHandler(ImageShow activity) {
		}
	}

	/** The image settled off the screen: the show is over. */
	static class FinishReceiver extends BroadcastReceiver {
		private final ImageShow activity;

		FinishReceiver(ImageShow activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finish();
		}
	}
}
