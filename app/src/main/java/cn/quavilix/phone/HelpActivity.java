/*
 * Shows a help page from the app's assets in a `WebView` with JavaScript enabled. The back button
 * is handed to a `HelpButtonListener` built with this activity.
 */
package cn.quavilix.phone;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class HelpActivity extends Activity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helplayout);
		final WebView webview=(WebView) findViewById(R.id.webView1);
		WebSettings webSettings =webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		Button  mb =(Button)findViewById(R.id.backbtn);
		String baseURLHelp ="file:///android_asset/link.html";
		webview.loadUrl(baseURLHelp);
		mb.setOnClickListener(new HelpButtonListener(HelpActivity.this));
	}
	

}
