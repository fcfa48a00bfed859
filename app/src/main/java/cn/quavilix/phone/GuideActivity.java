/*
 * Runs a four-screen guide built on `ImageScrollView`, which reports each screen change back
 * through `StatusCallback`. `updateIndicators` then highlights the matching one of four dots and
 * sets the skip arrow and start image visibility. Taps on those two images go to
 * `SkipClickListener` and `StartClickListener`, each holding this activity. The Back key reads the
 * static `ImageScrollView.currentScreen`, which is shared by every scroll view.
 */
package cn.quavilix.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends Activity implements StatusCallback {
	ImageScrollView scrollView = null;
	/**
	 * Created while the activity is built on the main thread, so posted runnables run on that
	 * thread.
	 */
	Handler handler = new Handler();
	private ImageView indicator1;
	private ImageView indicator2;
	private ImageView indicator3;
	private ImageView indicator4;
	private ImageView nextArrow;
	private ImageView startButton;

	/**
	 * Maps a screen index to the indicator state: screen 0 hides the skip arrow, and screens 1 to
	 * 3 show both arrow and start image.
	 */
	private void updateIndicators(int screenId) {
		switch (screenId) {
		case 0:
			nextArrow.setVisibility(View.INVISIBLE);
			startButton.setVisibility(View.VISIBLE);
			indicator1.setBackgroundResource(R.drawable.current_indicator);
			indicator2.setBackgroundResource(R.drawable.normal_indicator);
			indicator3.setBackgroundResource(R.drawable.normal_indicator);
			indicator4.setBackgroundResource(R.drawable.normal_indicator);
			break;
		case 1:
			nextArrow.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);
			indicator1.setBackgroundResource(R.drawable.normal_indicator);
			indicator2.setBackgroundResource(R.drawable.current_indicator);
			indicator3.setBackgroundResource(R.drawable.normal_indicator);
			indicator4.setBackgroundResource(R.drawable.normal_indicator);
			break;
		case 2:
			nextArrow.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);
			indicator1.setBackgroundResource(R.drawable.normal_indicator);
			indicator2.setBackgroundResource(R.drawable.normal_indicator);
			indicator3.setBackgroundResource(R.drawable.current_indicator);
			indicator4.setBackgroundResource(R.drawable.normal_indicator);
			break;
		case 3:
			nextArrow.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);
			indicator1.setBackgroundResource(R.drawable.normal_indicator);
			indicator2.setBackgroundResource(R.drawable.normal_indicator);
			indicator3.setBackgroundResource(R.drawable.normal_indicator);
			indicator4.setBackgroundResource(R.drawable.current_indicator);
			break;
		// Any other index, such as -1 or 4, only puts the highlight back on the first dot and
		// leaves the arrow and start image as they were.
		default:
			indicator1.setBackgroundResource(R.drawable.current_indicator);
			indicator2.setBackgroundResource(R.drawable.normal_indicator);
			indicator3.setBackgroundResource(R.drawable.normal_indicator);
			indicator4.setBackgroundResource(R.drawable.normal_indicator);
			break;
		}
	}

	/**
	 * `ImageScrollView` calls this from `scrollToScreen` with the new screen index, right when the
	 * scroll starts.
	 */
	@Override
	public void onStatusChanged(int screenId) {
		updateIndicators(screenId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.guide);
		
		scrollView = (ImageScrollView) findViewById(R.id.scrollView);
		indicator1 = (ImageView) findViewById(R.id.indicator1);
		indicator2 = (ImageView) findViewById(R.id.indicator2);
		indicator3 = (ImageView) findViewById(R.id.indicator3);
		indicator4 = (ImageView) findViewById(R.id.indicator4);
		nextArrow = (ImageView) findViewById(R.id.next_arrow);
		startButton = (ImageView) findViewById(R.id.next_button);
		// Matches screen 0's dots, but the arrow and start image keep their layout visibility
		// until the first callback arrives.
		indicator1.setBackgroundResource(R.drawable.current_indicator);
		indicator2.setBackgroundResource(R.drawable.normal_indicator);
		indicator3.setBackgroundResource(R.drawable.normal_indicator);
		indicator4.setBackgroundResource(R.drawable.normal_indicator);
		
		// Without this registration, swiping would move the images but never update the dots or
		// buttons.
		scrollView.setScrollToScreenCallback(GuideActivity.this);		
		nextArrow.setOnClickListener(new SkipClickListener(GuideActivity.this));
		startButton.setOnClickListener(new StartClickListener(GuideActivity.this));
		
		MobclickAgent.onError(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is never passed to `super.onKeyDown`; false is still returned for it.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only on the last screen, index 3, does Back do anything. The runnable is posted so
			// that it runs after this key event returns.
			if(ImageScrollView.currentScreen == 3){
				handler.post(new ScrollBackRunnable(GuideActivity.this));
			}
		} else {
			// Every other key gets the default handling and its result.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
