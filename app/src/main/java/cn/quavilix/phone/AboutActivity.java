/*
 * Shows an about screen: it puts the app's version name and its `UMENG_CHANNEL` manifest meta-data
 * value into one label. It wires the feedback, online-help and update buttons to listener objects
 * that each receive this activity, then turns on Umeng new-reply alerts shown as a dialog.
 */
package cn.quavilix.phone;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class AboutActivity extends Activity {
	
	private TextView versionView;
	private Button feedbackButton;
	private Button onlineHelpButton;
	private Button updateButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		versionView = (TextView)findViewById(R.id.versionValue);
		try {
			String versionStr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// `getString` gives null when the key is absent, so the label would read `name[null]`.
			String channelStr = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			// For a version name 1.2 and a channel value market, the label reads `1.2[market]`.
			versionView.setText(versionStr+"["+channelStr+"]");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		feedbackButton = (Button) findViewById(R.id.feedbackButton);		
		feedbackButton.setOnClickListener(new FeedbackClickListener(this));
		onlineHelpButton = (Button) findViewById(R.id.onlinelinkButton);
		onlineHelpButton.setOnClickListener(new OnlineHelpClickListener(this));
		updateButton = (Button) findViewById(R.id.updateButton);
		updateButton.setOnClickListener(new UpdateClickListener(this));
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
	}

}
