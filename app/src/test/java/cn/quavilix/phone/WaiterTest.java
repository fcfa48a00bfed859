package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import stubs.device.Device;

/** The root web app's desktop and peer endpoints under /waiter and /share. */
public class WaiterTest extends PhoneTest {
	private String phone() {
		return "http://" + device.wifiIp() + ":2012";
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> sent = new ArrayList<>();
		for (Intent intent : shadowOf(device.app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				sent.add(intent);
		return sent;
	}

	private List<Intent> started(String action) {
		List<Intent> asked = new ArrayList<>();
		for (Intent intent : device.takeStartedActivities())
			if (action.equals(intent.getAction()))
				asked.add(intent);
		return asked;
	}

	private String send(String path, String body) {
		return http(phone() + path, null, body).body;
	}

	@Test
	public void statSummarizesThePhone() throws Exception {
		insert("content://call_log/calls");
		insert("content://sms/inbox");
		device.push(write(new File(folder("stat"), "a.png"), "png"), "/sdcard/WaiterTest/stat/a.png");
		String stat = desk("/waiter/Stat").body;
		for (String part : new String[] { "\"contacts\":\"0\"", "\"messages\":\"1\"", "\"call\":\"1\"", "\"images\":\"1\"",
				"\"audio\":\"0\"", "\"w_h\":\"320*470\"", "\"who_market\":\"quavilix\"", "\"device_name\":\"精灵(" })
			assertTrue(stat, stat.contains(part));
		assertFalse(stat, stat.contains("\"SDCARD\":\"0,0\""));
	}

	@Test
	public void nameIconAndSavedStatus() {
		String ip = device.wifiIp();
		assertEquals("名" + ip.substring(ip.lastIndexOf('.') + 1) + ",860000000000001", send("/waiter/Name", null));
		byte[] compass = desk("/waiter/Icon?icon=111").bytes;
		assertEquals("PNG", new String(compass, 1, 3));
		assertFalse(Arrays.equals(compass, desk("/waiter/Icon?icon=222").bytes));
		assertFalse(Arrays.equals(desk("/waiter/Icon?icon=333").bytes, desk("/waiter/Icon?icon=444").bytes));
		desk("/waiter/StatusSave?recommandwindow=0");
		desk("/waiter/StatusSave?mobileinfo=1");
		assertTrue(desk("/waiter/Stat").body.endsWith("\"recommandwindow\":\"0\",\"mobileinfo\":\"1\"}"));
	}

	@Test
	public void cancelAndFtpAddress() {
		desk("/waiter/CancelTask?taskid=77");
		assertEquals("USER_CANCELED", PreferenceManager.getDefaultSharedPreferences(device.app).getString("77", ""));
		String port = PreferenceManager.getDefaultSharedPreferences(device.app).getString("ftpport", "2323");
		assertEquals("ftp://" + device.wifiIp() + ":" + port + "/", desk("/waiter/FtpAddress").body.trim());
	}

	@Test
	public void adsComeFromTheAdServerOrTheLocalFile() throws Exception {
		File ad = write(new File(Device.WEB, "www.adserver.example/ad/desktop_push.txt"), "{\"ad\":[\"served\"]}");
		assertEquals("{\"ad\":[\"served\"]}", send("/waiter/DesktopPush", null));
		assertEquals("{\"ad\":[\"served\"]}", send("/waiter/FooterAd", null));
		ad.delete();
		assertEquals("{\"ad\":[]}", send("/waiter/DesktopPush", null).trim());
		assertEquals("{\"ad\":[]}", send("/waiter/FooterAd", null).trim());
		write(new File(Device.SDCARD, "quavilix/resourceapps/adm_desktop_push.json"), "{\"ad\":[\"desk\"]}");
		assertEquals("{\"ad\":[\"desk\"]}", desk("/waiter/DesktopPush").body);
	}

	@Test
	public void welcomeAndMessageBroadcastToTheMessenger() {
		assertEquals("1", send("/waiter/ping?type=ap", null));
		assertTrue(broadcasts("cn.quavilix.phone.ACTION.SEND").isEmpty());
		assertEquals("1", send("/waiter/ping?value=hi", null));
		assertEquals("1", send("/waiter/Message?spiritname=desk", "你好"));
		assertEquals("-1", send("/waiter/Message", ""));
		// a message that comes in two parts
		raw("POST /waiter/Message?spiritname=desk HTTP/1.1\r\nHost: x\r\nContent-Length: 10\r\nConnection: close\r\n\r\nfirst",
				"-last");
		List<Intent> sent = broadcasts("cn.quavilix.phone.ACTION.SEND");
		assertEquals("request", sent.get(0).getStringExtra("type"));
		// Besides, the received-files screen, which the request opened, clears its notifications.
		List<Intent> messages = new ArrayList<>();
		for (Intent intent : sent)
			if ("msg".equals(intent.getStringExtra("type")))
				messages.add(intent);
		assertEquals(2, messages.size());
		assertEquals("你好", messages.get(0).getStringExtra("value"));
		assertEquals("first-last", messages.get(1).getStringExtra("value"));
	}

	@Test
	public void filesLandInTheirTypesFolderWithProgress() throws Exception {
		File photo = write(new File(folder("src"), "p.png"), "photo");
		File song = write(new File(folder("src"), "s.mp3"), "music");
		String query = "&spiritname=desk&filename=";
		assertEquals("1", upload(phone() + "/waiter/File?taskid=1&filetype=image&filesize=5" + query + "p.png",
				Collections.emptyList(), photo).body);
		assertEquals("1", upload(phone() + "/waiter/File?taskid=2&filetype=audio&filesize=5" + query + "s.mp3",
				Collections.emptyList(), song).body);
		assertTrue(new File(Device.SDCARD, "photo/p.png").exists());
		assertTrue(new File(Device.SDCARD, "music/s.mp3").exists());
		List<Intent> sent = broadcasts("cn.quavilix.phone.ACTION.SEND");
		assertEquals(0, sent.get(0).getIntExtra("status", -9));
		assertEquals(1, sent.get(1).getIntExtra("status", -9));
		assertEquals(new File(Device.SDCARD, "photo/p.png").getPath(), sent.get(1).getStringExtra("value"));
		// The messenger's notification polls the progress to the end, which clears it.
		assertTrue(send("/waiter/process?taskid=2", null).contains("\"taskid\":\"2\""));
		assertEquals("{\"result\":1}", send("/waiter/process?taskid=3&stop=true", null).trim());
		assertEquals("-1", send("/waiter/process", null));
		assertEquals("-1", upload(phone() + "/waiter/File?filetype=image", Collections.emptyList(), photo).body);
		File outside = new File(device.app.getFilesDir(), "in");
		assertEquals("-1", upload(phone() + "/waiter/File?taskid=4&filetype=other&filesize=5" + query + "p.png",
				Arrays.asList("TO_SAVE_DIR=" + outside.getPath()), photo).body);
		assertFalse(new File(outside, "p.png").exists());
	}

	@Test
	public void nameCardIsSaved() throws Exception {
		File card = write(new File(folder("src"), "me.vcf"), "BEGIN:VCARD");
		assertEquals("1", upload(phone() + "/waiter/NameCard?taskid=9&spiritname=desk&filename=me.vcf",
				Collections.emptyList(), card).body);
		assertTrue(new File(Device.SDCARD, "quavilix/waiter_namecard/me.vcf").exists());
		assertEquals("namecard", broadcasts("cn.quavilix.phone.ACTION.SEND").get(1).getStringExtra("type"));
	}

	@Test
	public void imageAndPercentOpenTheSlideShow() throws Exception {
		File photo = write(new File(folder("src"), "show.png"), "photo");
		assertEquals("1", upload(phone() + "/waiter/Image", Collections.emptyList(), photo).body);
		send("/waiter/imageinfo?percent=40", null);
		List<Intent> asked = started("cn.quavilix2.action.SLIDE_IMAGE");
		assertEquals(new File(Device.SDCARD, "cache/show.png").getPath(), asked.get(0).getStringExtra("path"));
		assertEquals("40", asked.get(1).getStringExtra("percent"));
		assertEquals("40", send("/waiter/imageinfo", null));
	}

	@Test
	public void scanAfterAnAdbPush() throws Exception {
		File pushed = write(new File(Device.SDCARD, "music/adb.mp3"), "mp3");
		assertEquals("1", desk("/waiter/MediaFileScanForADBPush?type=music&filename=adb.mp3").body);
		assertTrue(device.runUntil(5000, () -> count("content://media/external/audio/media", "_data = ?", pushed.getPath()) == 1));
		assertEquals("-1", desk("/waiter/MediaFileScanForADBPush?type=music&filename=../music/none.mp3").body);
	}

	@Test
	public void friendsListsReachTheClients() {
		assertEquals("1", send("/waiter/waitingAllIPOnWifi?allclientIP=NULL", null));
		assertEquals("", broadcasts("cn.quavilix2.action.RECEIVE_FRIENDS_INFO").get(0).getStringExtra("CurrentIpList"));
		assertEquals("1", send("/waiter/WaitingClientIPOnAP?clientIP=" + device.wifiIp() + "&status=online", null));
		// The hotspot sends the list on to each client, here this phone itself.
		assertTrue(device.runUntil(5000, () -> broadcasts("cn.quavilix2.action.RECEIVE_FRIENDS_INFO").size() == 3));
		assertEquals("xxx," + device.wifiIp(),
				broadcasts("cn.quavilix2.action.RECEIVE_FRIENDS_INFO").get(2).getStringExtra("CurrentIpList"));
		send("/waiter/WaitingClientIPOnAP?clientIP=AP&status=offline", null);
	}

	@Test
	public void invitationIsReadOnce() throws Exception {
		assertEquals("NULL", send("/waiter/WaitingOnInvitation", null));
		write(new File(Device.SDCARD, "invite_json.txt"), "{\"invite\":1}");
		assertEquals("{\"invite\":1}", send("/waiter/WaitingOnInvitation", null));
		assertEquals("NULL", send("/waiter/WaitingOnInvitation", null));
	}

	@Test
	public void sharedFilesAndFoldersDownload() throws Exception {
		File file = write(new File(folder("shared"), "x.txt"), "shared");
		assertEquals("shared", send("/share/download?fileurl=" + encode(file.getPath()), null));
		byte[] zip = http(phone() + "/share/download?fileurl=" + encode(file.getParent()), null, null).bytes;
		ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip));
		entries.getNextEntry();
		assertEquals("x.txt", entries.getNextEntry().getName());
		assertEquals("-1", send("/share/download?fileurl=" + encode(file.getPath() + "x"), null));
		assertEquals("-1", send("/share/download?fileurl=" + encode(write(new File(device.app.getFilesDir(), "p.txt"), "private").getPath()), null));
		// an app's package, which the messenger shares as the app
		String apk = device.app.getApplicationInfo().sourceDir;
		assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(new File(apk).toPath()),
				http(phone() + "/share/download?fileurl=" + encode(apk), null, null).bytes));
		// a zip of the folder's name beside it stays
		File mine = write(new File(file.getParent() + ".zip"), "mine");
		http(phone() + "/share/download?fileurl=" + encode(file.getParent()), null, null);
		assertEquals("mine", new String(java.nio.file.Files.readAllBytes(mine.toPath()), "UTF-8"));
	}

	@Test
	public void sharedMessageReachesTheMessenger() {
		assertEquals("1", send("/share/message?spiritname=desk", "[{\"res_name\":\"a\"}]"));
		Intent offer = broadcasts("cn.quavilix2.messenger.action.NEW_INFO").get(0);
		assertEquals("[{\"res_name\":\"a\"}]", offer.getStringExtra("fileinfo"));
		assertEquals("share", offer.getStringExtra("type"));
		assertEquals(device.wifiIp(), offer.getStringExtra("who"));
		assertEquals("desk", offer.getStringExtra("spiritname"));
		assertEquals("-1", send("/share/message", ""));
	}

	@Test
	public void ipcameraStartsOnWifiOnly() {
		assertEquals("1", send("/waiter/Ipcamera", null).trim());
		assertEquals(1, started("cn.quavilix.ipcamera.START").size());
		device.settle();
		assertEquals("1", send("/waiter/Ipcamera", null).trim());
		assertTrue(started("cn.quavilix.ipcamera.START").isEmpty());
		((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		assertEquals("-1", desk("/waiter/Ipcamera").body.trim());
	}
}
