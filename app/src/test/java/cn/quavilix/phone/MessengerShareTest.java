/*
 * Tests the share basket (MultipleShareActivity), the pickers reached from its "more" menu, the
 * device list of ShareMessengerActivity, and the share offer exchange. In that exchange the phone
 * sends an offer to its own HTTP server on port 2012, the receiver agrees or refuses in a dialog,
 * and the answer travels as a UDP datagram to port 9090. Offers can also be posted directly as
 * JSON to /share/message. Setup copies a picture and a song onto the device sdcard so they can be
 * looked up in the media store, keeps a note on the host, and clears the static receive lists. The
 * remaining tests cover the hotspot and wifi paths and the setup prompt shown after a version
 * change.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.quavilix.messenger.FileReceiverActivity;
import cn.quavilix.messenger.share.MultipleShareActivity;
import cn.quavilix.messenger.share.ShareAppActivity;
import cn.quavilix.messenger.share.ShareAudioActivity;
import cn.quavilix.messenger.share.ShareFileBrowserActivity;
import cn.quavilix.messenger.share.ShareImageActivity;
import cn.quavilix.messenger.share.ShareMessengerActivity;
import cn.quavilix.messenger.share.ShareNameCardActivity;
import cn.quavilix.messenger.share.ShareVideoActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The messenger's share basket, its device list and the share offer between phones (here the phone and itself). */
public class MessengerShareTest extends PhoneTest {
	private File picture;
	private File note;
	private File song;

	@Before
	public void media() throws Exception {
		// The receive lists are static and are counted in the offer tests, so they start empty.
		FileReceiverActivity.fileList.clear();
		FileReceiverActivity.pendingIntents.clear();
		// The picture and the song are placed on the device sdcard so that mediaId can find their
		// media store rows; the note stays in the host folder and is shared by file URI.
		picture = device.push(write(new File(folder("src"), "sunset.png"), "png"), "/sdcard/DCIM/Camera/sunset.png");
		note = write(new File(folder("docs"), "note.txt"), "a note");
		song = device.push(write(new File(folder("src"), "song.mp3"), "mp3"), "/sdcard/MessengerShareTest/tunes/song.mp3");
	}

	private void start(Intent intent) {
		device.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
	}

	private Intent send(String type, Uri uri) {
		return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
	}

	private long mediaId(String table, File file) {
		// The file must already have a media store row: the cursor is read after moveToFirst
		// without checking the result.
		try (android.database.Cursor row = device.app.getContentResolver().query(Uri.parse("content://media/external/" + table + "/media"),
				new String[] { "_id" }, "_data = ?", new String[] { file.getPath() }, null)) {
			row.moveToFirst();
			return row.getLong(0);
		}
	}

	/** The basket with the picture, the note and the song, as other apps share them. */
	private void fillBasket() {
		// The three shares cover a single content URI, a plain file URI and an
		// ACTION_SEND_MULTIPLE list.
		start(send("image/png", Uri.parse("content://media/external/images/media/" + mediaId("images", picture))));
		start(send("text/plain", Uri.fromFile(note)));
		ArrayList<Uri> songs = new ArrayList<>(Collections.singletonList(Uri.parse("content://media/external/audio/media/" + mediaId("audio", song))));
		start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, songs));
	}

	private List<String> cellNames(String grid) {
		AdapterView<?> cells = (AdapterView<?>) device.find(grid);
		List<String> names = new ArrayList<>();
		// Names are read from freshly built cell views; in the tests the first cell is a fixed
		// entry ahead of the shared items.
		for (int i = 0; i < cells.getAdapter().getCount(); i++)
			names.add(((TextView) cells.getAdapter().getView(i, null, cells).findViewById(R.id.cell_name)).getText().toString());
		return names;
	}

	private void tap(String id) {
		device.find(id).performClick();
		device.settle();
	}

	private void tapRow(String id, int position) {
		((AdapterView<?>) device.find(id)).performItemClick(null, position, position);
		device.settle();
	}

	private Dialog dialog() {
		List<Dialog> shown = device.dialogs();
		// Returns the most recently shown dialog, or null when none is shown.
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	/** Opens the device list from the basket and waits for the search to end. */
	private void openDeviceList() {
		tap("id_tab_a_1");
		assertTrue(device.top() instanceof ShareMessengerActivity);
		// Waits until the search dialog has closed and exactly one device, the phone itself, is
		// listed.
		assertTrue(device.runUntil(10000, () -> dialog() == null && ((AdapterView<?>) device.find("device_list")).getCount() == 1));
	}

	private String toast() {
		// This helper assumes a toast has been shown; tests call it only right after an action
		// that shows one.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString();
	}

	@Test
	public void otherAppsShareIntoTheBasket() {
		fillBasket();
		assertTrue(device.top() instanceof MultipleShareActivity);
		assertEquals(Arrays.asList("添加", "sunset.png", "note.txt", "song.mp3"), cellNames("id_gridview"));
		// what the media store does not have is left out
		start(send("image/png", Uri.parse("content://media/external/images/media/999")));
		ArrayList<Uri> songs = new ArrayList<>(Arrays.asList(Uri.parse("content://media/external/audio/media/" + mediaId("audio", song)),
				Uri.parse("content://media/external/audio/media/999")));
		start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, songs));
		// A song that is already in the basket is added again, so duplicates are kept.
		assertEquals(Arrays.asList("添加", "sunset.png", "note.txt", "song.mp3", "song.mp3"), cellNames("id_gridview"));
	}

	@Test
	public void moreOpensEachPickerWhoseShareAddsToTheBasket() {
		fillBasket();
		tap("id_tab_a_2");
		List<Class<?>> pickers = Arrays.asList(ShareImageActivity.class, ShareVideoActivity.class, ShareAudioActivity.class,
				ShareAppActivity.class, ShareNameCardActivity.class, ShareFileBrowserActivity.class);
		for (int i = 0; i < pickers.size(); i++) {
			// Every pass after the first reopens the menu, because the previous picker was closed
			// with back.
			if (i > 0)
				tap("id_tab_a_2");
			assertEquals("更多", ((TextView) device.find("id_tab_a_2")).getText().toString());
			tapRow("menu_grid", i);
			assertEquals(pickers.get(i), device.top().getClass());
			// The last picker stays open here and is closed after the loop, so the menu is
			// reopened from the basket.
			if (i < pickers.size() - 1)
				device.key(KeyEvent.KEYCODE_BACK);
		}
		device.key(KeyEvent.KEYCODE_BACK);
		tap("id_tab_a_2");
		tapRow("menu_grid", 0);
		// Picks the first image in the image picker; sharing it appends a second sunset.png to the
		// basket.
		tapRow("gridview", 0);
		tap("button_share");
		assertTrue(device.top() instanceof MultipleShareActivity);
		assertEquals(Arrays.asList("添加", "sunset.png", "note.txt", "song.mp3", "sunset.png"), cellNames("id_gridview"));
	}

	@Test
	public void sendListsThePhonesThatAnswerAndTwoBacksLeave() throws Exception {
		fillBasket();
		openDeviceList();
		AdapterView<?> list = (AdapterView<?>) device.find("device_list");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("精灵(" + device.wifiIp() + ")", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals(device.wifiIp(), ((TextView) row.findViewById(R.id.device_ip)).getText().toString());
		Object found = list.getAdapter().getItem(0);
		tap("retry_button");
		// A retry replaces the list: the single row must be a new item object, not the one found
		// before.
		assertTrue(device.runUntil(10000, () -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != found));
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次返回键退出", toast());
		// Waiting 2.5 s lets the double-press window lapse, so the next back only prompts again;
		// the third back leaves.
		device.run(2500);
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(device.top() instanceof ShareMessengerActivity);
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(device.top() instanceof MultipleShareActivity);
	}

	@Test
	public void anAgreedOfferIsDownloadedAndAnswered() throws Exception {
		fillBasket();
		openDeviceList();
		// The socket is created unbound so that address reuse can be set before it binds to 9090.
		try (DatagramSocket sender = new DatagramSocket(null)) {
			tapRow("device_list", 0);
			assertEquals("已发送，等对方同意", toast());
			assertTrue(device.top() instanceof FileReceiverActivity);
			// The expected sender name is a prefix plus the last octet of the phone's IP; with an
			// IP ending in .15 it is the prefix followed by 15.
			String name = "名" + device.wifiIp().substring(device.wifiIp().lastIndexOf('.') + 1);
			assertEquals(name + "正在跟您共享资料，是否同意？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
			sender.setReuseAddress(true);
			// Binding happens before the positive click so the answer datagram cannot arrive
			// before the socket listens.
			sender.bind(new java.net.InetSocketAddress(9090));
			((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			device.settle();
			DatagramPacket answer = new DatagramPacket(new byte[256], 256);
			sender.setSoTimeout(5000);
			sender.receive(answer);
			// The answer is the sender name, the IP and 1, separated by commas.
			assertEquals(name + "," + device.wifiIp() + ",1", new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
		}
		// All three shared files end up with status 3 once their downloads finish.
		assertTrue(device.runUntil(10000, () -> FileReceiverActivity.fileList.size() == 3 && FileReceiverActivity.fileList.stream()
				.allMatch(row -> Integer.valueOf(3).equals(((Map<?, ?>) row).get("status")))));
		// Received files are placed by type: images in photo/, audio in music/ and other files in
		// quavilix/waiter_file/.
		for (String received : new String[] { "photo/sunset.png", "music/song.mp3", "quavilix/waiter_file/note.txt" })
			assertTrue(received, new File(Device.SDCARD, received).length() > 0);
		// The downloaded picture is also added to the media store, which may happen after the
		// download has finished.
		assertTrue(device.runUntil(5000, () -> count("content://media/external/images/media", "_data = ?",
				new File(Device.SDCARD, "photo/sunset.png").getPath()) == 1));
		// The answer of another phone, as the sender's list shows it.
		device.key(KeyEvent.KEYCODE_BACK);
		try (DatagramSocket peer = new DatagramSocket()) {
			byte[] agreed = ("名9," + device.wifiIp() + ",1").getBytes("UTF-8");
			// This datagram carries an agreement in the same comma format to port 9090 at the
			// phone's address, which is how the sender side learns the answer.
			peer.send(new DatagramPacket(agreed, agreed.length, java.net.InetAddress.getByName(device.wifiIp()), 9090));
		}
		AdapterView<?> list = (AdapterView<?>) device.find("device_list");
		assertTrue(device.runUntil(5000, () -> "已接受".equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.device_status)).getText().toString())));
	}

	@Test
	public void aSecondOfferShowsItsSenderAndARefusalDownloadsNothing() throws Exception {
		// An offer is a JSON array whose entries give mime_type, file_path and res_name; file_path
		// points at the picture on this phone.
		String offer = "[{\"mime_type\":\"image/png\",\"file_path\":\"" + picture.getPath() + "\",\"res_name\":\"other.png\"}]";
		String phone = "http://" + device.wifiIp() + ":2012/share/message?spiritname=";
		// The sender name is URL-encoded because it is not ASCII.
		assertEquals("1", http(phone + encode("小明"), null, offer).body);
		device.settle();
		assertEquals("小明正在跟您共享资料，是否同意？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		device.settle();
		assertEquals("1", http(phone + encode("小红"), null, offer).body);
		device.settle();
		assertEquals("小红正在跟您共享资料，是否同意？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		// Only the second offer's dialog is showing, because the first was dismissed by the
		// refusal.
		assertEquals(1, device.dialogs().size());
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		device.run(500);
		assertFalse(new File(Device.SDCARD, "photo/other.png").exists());
		// A request whose body is empty is answered with "-1".
		assertEquals("-1", http(phone + "x", null, "").body);
	}

	@Test
	public void aFileThatTheSenderNoLongerHasFailsAndTheRestComes() throws Exception {
		// The first entry names a file that does not exist on the sender's side.
		String offer = "[{\"mime_type\":\"image/png\",\"file_path\":\"" + picture.getParent() + "/gone.png\",\"res_name\":\"gone.png\"},"
				+ "{\"mime_type\":\"image/png\",\"file_path\":\"" + picture.getPath() + "\",\"res_name\":\"sunset.png\"}]";
		assertEquals("1", http("http://" + device.wifiIp() + ":2012/share/message?spiritname=" + encode("小明"), null, offer).body);
		device.settle();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(device.runUntil(10000, () -> FileReceiverActivity.fileList.size() == 2
				&& Integer.valueOf(3).equals(((Map<?, ?>) FileReceiverActivity.fileList.get(1)).get("status"))));
		// The missing file's row ends with status 4, while the second row reaches 3 and its
		// picture arrives.
		assertEquals(4, ((Map<?, ?>) FileReceiverActivity.fileList.get(0)).get("status"));
		assertTrue(new File(Device.SDCARD, "photo/sunset.png").length() > 0);
	}

	@Test
	public void withoutWifiSendOffersTheHotspotOrWifi() {
		fillBasket();
		// With wifi off, send shows the hotspot dialog instead of opening the device list.
		device.wifi(false);
		tap("id_tab_a_1");
		assertTrue(dialog().getClass().getSimpleName().equals("HotspotDialog"));
		tap("cancel_button");
		assertTrue(device.dialogs().isEmpty());
		tap("id_tab_a_1");
		// The wifi choice turns wifi on and continues to the device list once an address is
		// available.
		tap("wifi_button");
		assertTrue(device.runUntil(5000, () -> device.top() instanceof ShareMessengerActivity));
		assertTrue(device.wifiIp() != null);
	}

	@Test
	public void aMessengerHotspotInReachIsOfferedAndJoined() {
		WifiManager wifi = (WifiManager) device.app.getSystemService(Context.WIFI_SERVICE);
		// Only the network whose SSID starts with "quavilix_" is offered, and the list shows it
		// without that prefix.
		List<ScanResult> seen = Arrays.asList(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[ESS]", -50, 2437),
				ShadowScanResult.newInstance("quavilix_Nexus", "02:00:00:00:00:02", "[ESS]", -50, 2437));
		shadowOf(wifi).setScanResults(seen);
		start(new Intent(device.app, MultipleShareActivity.class));
		assertTrue(device.runUntil(5000, () -> dialog() instanceof AlertDialog));
		AdapterView<?> choices = ((AlertDialog) dialog()).getListView();
		assertEquals(1, choices.getAdapter().getCount());
		assertEquals("Nexus", choices.getAdapter().getItem(0));
		choices.performItemClick(null, 0, 0);
		device.settle();
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		// The joined configuration stores the SSID in quotes, as WifiConfiguration requires for
		// plain SSIDs.
		assertEquals("\"quavilix_Nexus\"", joined.SSID);
		assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));
	}

	@Test
	public void basketAsksForTheSetupOfANewVersionFirst() {
		// A stored versionCode of 0 makes the basket ask for setup before it accepts the share.
		PreferenceManager.getDefaultSharedPreferences(device.app).edit().putInt("versionCode", 0).commit();
		device.takeStartedActivities();
		start(send("image/png", Uri.parse("content://media/external/images/media/" + mediaId("images", picture))));
		assertEquals("安豆苗还没有为这个版本准备好，请先完成准备", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.settle();
		// Agreeing starts SplashActivity, which leads on to SpiritActivity.
		assertTrue(device.takeStartedActivities().stream().anyMatch(intent -> intent.getComponent() != null
				&& SplashActivity.class.getName().equals(intent.getComponent().getClassName())));
		assertTrue(device.runUntil(10000, () -> device.top() instanceof SpiritActivity));
	}
}
