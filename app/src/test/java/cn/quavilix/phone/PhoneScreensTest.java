/*
 * Checks the phone's own screens in a running app: the setup that launch performs, the main
 * screen's address, password and server button, the options menu's help, about and home items, the
 * back-key cache dialog, the guide, the history list and two broadcasts. The helpers act on
 * whatever activity is on top: main() casts it to SpiritActivity, tap() clicks a view by its id
 * name and settles, and pickMenuItem() calls the options-menu methods directly. Several assertions
 * read shared state that stays in place between steps: static fields of SplashActivity,
 * SpiritActivity and ImageScrollView, and the default shared preferences.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The phone's own screens, from the launcher on. */
public class PhoneScreensTest extends PhoneTest {

	private SpiritActivity main() {
		return (SpiritActivity) device.top();
	}

	private void tap(String id) {
		device.find(id).performClick();
		device.settle();
	}

	private void pickMenuItem(int id) {
		// A fresh menu is built for the top activity each time, so the item ids are those that its
		// own onCreateOptionsMenu adds.
		MenuBuilder menu = new MenuBuilder(device.top());
		device.top().onCreateOptionsMenu(menu);
		device.top().onOptionsItemSelected(menu.findItem(id));
		device.settle();
	}

	@Test
	public void launchRunsSetupAndOpensTheMainScreen() {
		// Launch must already have laid out Jetty's home: a non-empty webdefault.xml and keystore,
		// a realm file, the root web app's web.xml and the app's resourcemusic folder.
		File home = SplashActivity.jettyDir;
		assertTrue(new File(home, "etc/webdefault.xml").length() > 0);
		assertTrue(new File(home, "etc/realm.properties").exists());
		assertTrue(new File(home, "etc/keystore").length() > 0);
		assertTrue(new File(home, "webapps/root/WEB-INF/web.xml").exists());
		assertTrue(new File(SplashActivity.appDir, "resourcemusic").isDirectory());
		// versionCode 1 in the preferences records that setup ran.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(device.app).getInt("versionCode", 0));
		assertTrue(device.top() instanceof SpiritActivity);
	}

	@Test
	public void splashShowsTheSetupProgress() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		// The splash is built directly and its handler is called by hand with a message whose arg1
		// is 45.
		splash.exitRequested = true;
		android.os.Message message = new android.os.Message();
		message.arg1 = 45;
		new SplashHandler(splash).handleMessage(message);
		// arg1 becomes the progress bar's value, and the message text becomes the InitUI string.
		assertEquals(45, splash.progressBar.getProgress());
		assertEquals(device.app.getString(R.string.InitUI), splash.messageView.getText().toString());
	}

	@Test
	public void mainScreenShowsTheUrlAndPassword() {
		String password = PreferenceManager.getDefaultSharedPreferences(device.app).getString("iepassword", "0");
		// While the server runs, its password is four digits under "iepassword"; "0", the default
		// read here, is what a stopped server leaves.
		assertTrue(password.matches("\\d{4}"));
		assertEquals("http://" + device.wifiIp() + ":2012", main().urlText.getText().toString());
		assertEquals(password, main().passwordText.getText().toString());
		assertEquals(device.app.getString(R.string.btn_stop), main().mainButton.getText().toString());
	}

	@Test
	public void mainButtonStopsAndStartsTheServer() {
		tap("main_btn");
		// Stopping waits up to 10 s until nothing listens and webStatus is 0; the button then
		// offers start.
		assertTrue(device.runUntil(10000, () -> !listening() && SpiritActivity.webStatus == 0));
		assertEquals(device.app.getString(R.string.btn_start), main().mainButton.getText().toString());
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(device.app).getString("iepassword", "0"));
		// also without the contexts folder
		new File(SplashActivity.jettyDir, "contexts").delete();
		tap("main_btn");
		assertTrue(device.runUntil(10000, () -> listening() && SpiritActivity.webStatus == 1));
		assertEquals(device.app.getString(R.string.btn_stop), main().mainButton.getText().toString());
	}

	@Test
	public void setupBroadcastReachesTheMainScreenAfterItComesBack() {
		// Home and then back take the main screen away before the broadcast arrives, so the label
		// can only change once the screen is back.
		device.key(KeyEvent.KEYCODE_HOME);
		device.key(KeyEvent.KEYCODE_BACK);
		device.app.sendBroadcast(new Intent("setup.ok"));
		device.settle();
		assertEquals(device.app.getString(R.string.webStatus_start), main().mainButton.getText().toString());
	}

	@Test
	public void wifiSettingsButtonOpensTheSettings() {
		device.takeStartedActivities();
		tap("setting_btn");
		// The first activity started by the button is the system's Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, device.takeStartedActivities().get(0).getAction());
	}

	@Test
	public void helpShowsTheBundledPage() {
		pickMenuItem(0);
		HelpActivity help = (HelpActivity) device.top();
		assertEquals("file:///android_asset/link.html",
				shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl());
		tap("backbtn");
		assertTrue(device.top() instanceof SpiritActivity);
	}

	@Test
	public void aboutShowsTheVersionAndEachButtonCloses() {
		// The about screen is opened again for each button, since each of the three must close it
		// on its own.
		for (String button : new String[] { "feedbackButton", "onlinelinkButton", "updateButton" }) {
			pickMenuItem(2);
			assertEquals("1.0[quavilix]", ((TextView) device.find("versionValue")).getText().toString());
			tap(button);
			assertTrue(button, device.top() instanceof SpiritActivity);
		}
	}

	@Test
	public void homeShowsTheNotInstalledDialog() {
		pickMenuItem(1);
		Dialog dialog = device.dialogs().get(0);
		assertTrue(dialog instanceof ConfirmDialog);
		// "ignoreButton" closes only the dialog; "exitButton" closes it and leaves no activity on
		// top.
		tap("ignoreButton");
		assertTrue(device.dialogs().isEmpty());
		pickMenuItem(1);
		tap("exitButton");
		assertTrue(device.dialogs().isEmpty());
		assertEquals(null, device.top());
	}

	@Test
	public void backAsksToClearTheCache() throws Exception {
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(device.dialogs().get(0) instanceof ClearCacheDialog);
		tap("ignor");
		assertTrue(device.dialogs().isEmpty());
		assertTrue(device.top() instanceof SpiritActivity);

		device.key(KeyEvent.KEYCODE_BACK);
		// "gotohome" starts an activity outside the app with the home category.
		tap("gotohome");
		assertTrue(device.outsideTop().hasCategory(Intent.CATEGORY_HOME));
		device.key(KeyEvent.KEYCODE_BACK);

		File cached = new File(SplashActivity.appDir, "cache/old.tmp");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		device.key(KeyEvent.KEYCODE_BACK);
		// "clearcache" deletes the file placed in the app's cache folder, closes the app and,
		// within 10 s, stops the server.
		tap("clearcache");
		assertFalse(cached.exists());
		assertEquals(null, device.top());
		assertTrue(device.runUntil(10000, () -> !listening()));
	}

	@Test
	public void guideSwipesThroughItsScreens() {
		device.app.startActivity(new Intent(device.app, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
		GuideActivity guide = (GuideActivity) device.top();
		// currentScreen is static, so it is reset to make the counts start at 0.
		ImageScrollView.currentScreen = 0;
		for (int screen = 1; screen <= 3; screen++) {
			tap("next_button");
			assertEquals(screen, ImageScrollView.currentScreen);
		}
		// next_button moves the guide from 0 to 1, 2 and 3; the arrow then goes back to 2, and two
		// more taps reach 3 and finish the guide.
		tap("next_arrow");
		assertEquals(2, ImageScrollView.currentScreen);
		tap("next_button");
		tap("next_button");
		assertTrue(guide.isFinishing());
		assertTrue(device.top() instanceof SpiritActivity);
	}

	@Test
	public void historyListsItemsAndClears() {
		// Two history entries, each an address, a file name and a number joined by colons,
		// separated by a comma.
		PreferenceManager.getDefaultSharedPreferences(device.app).edit()
				.putString("history", "10.0.0.5:photo.jpg:1200,10.0.0.6:song.mp3:1205").commit();
		device.app.startActivity(new Intent(device.app, HistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
		ListView list = (ListView) device.find("historyList");
		assertEquals(2, list.getAdapter().getCount());
		pickMenuItem(0);
		// Clearing empties the list and the stored history, yet leaves versionCode and the running
		// server's password as they were.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(device.app).getString("history", ""));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(device.app).getInt("versionCode", 0));
		assertFalse("0".equals(PreferenceManager.getDefaultSharedPreferences(device.app).getString("iepassword", "0")));
	}

	@Test
	public void endCallBroadcastReachesTheReceiver() {
		device.app.sendBroadcast(new Intent(IAndouEndCallReceiver.endCallAction));
		device.settle();
		// The receiver shows that it ran only by logging under the "call" tag, so the last entry
		// there is checked.
		List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("call");
		assertNotNull(logs);
		assertEquals("end call is OK", logs.get(logs.size() - 1).msg);
	}
}
