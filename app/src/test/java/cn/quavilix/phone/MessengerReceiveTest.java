/*
 * Tests the messenger's receiving side by sending real HTTP requests to the phone's server on port
 * 2012 at its wifi address, then checking the resulting notifications, the FileReceiverActivity
 * list rows, the started activities and the content providers. Pushes go to /waiter/File,
 * /waiter/Message, /waiter/NameCard and /waiter/ping. Each test starts from empty static lists in
 * FileReceiverActivity, because the tests count rows and pending intents there. Most helpers
 * either upload a file in one request or stream one slowly on a background thread while the test
 * polls the device with runUntil.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavilix.messenger.FileReceiverActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The messenger's receiving side: pushes from a desktop, their notifications and the received-files list. */
public class MessengerReceiveTest extends PhoneTest {
	/**
	 * Every request in this class goes to this address, built from the device's current wifi IP
	 * and port 2012.
	 */
	private String phone() {
		return "http://" + device.wifiIp() + ":2012";
	}

	@Before
	public void emptyList() {
		// fileList and pendingIntents are static, so rows from an earlier test would otherwise
		// change counts such as the two rows expected later.
		FileReceiverActivity.fileList.clear();
		FileReceiverActivity.pendingIntents.clear();
	}

	private String push(String name, String type, int taskId, String text) throws Exception {
		// filesize is taken from the written file, so "a note" is sent as 6 bytes and the list
		// later shows "6 B".
		File file = write(new File(folder("src"), name), text);
		return upload(phone() + "/waiter/File?taskid=" + taskId + "&filetype=" + type + "&filesize=" + file.length()
				+ "&spiritname=desk&filename=" + name, Collections.emptyList(), file).body;
	}

	/** Pushes a 200 KB file in small pieces over about two seconds; the phone's answer goes to answer[0]. */
	private Thread slowPush(int taskId, String[] answer) {
		// The multipart body is written by hand so the upload can be paced, which a single upload
		// call cannot do.
		Thread client = new Thread(() -> {
			try {
				String boundary = "----slow";
				byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"slow.mp3\"\r\n\r\n").getBytes("UTF-8");
				byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
				// 20 pieces of 10240 bytes make 204800 bytes, the filesize given in the query.
				byte[] piece = new byte[10240];
				HttpURLConnection connection = (HttpURLConnection) new URL(phone() + "/waiter/File?taskid=" + taskId
						+ "&filetype=audio&filesize=204800&spiritname=desk&filename=slow.mp3").openConnection();
				connection.setDoOutput(true);
				// A fixed length lets the connection stream each piece as it is written instead of
				// buffering the whole body, so the phone sees partial progress.
				connection.setFixedLengthStreamingMode(head.length + 20 * piece.length + tail.length);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = connection.getOutputStream();
				out.write(head);
				for (int i = 0; i < 20; i++) {
					out.write(piece);
					out.flush();
					// Twenty 100 ms pauses stretch the upload to about two seconds, which gives
					// tests time to see a running row or to tap it.
					Thread.sleep(100);
				}
				out.write(tail);
				// Reading the response blocks until the phone answers; the tests expect "1" for a
				// finished upload and "-1" for a cancelled one.
				answer[0] = new String(connection.getInputStream().readAllBytes(), "UTF-8");
			} catch (Exception e) {
				// Errors are stored as the answer, so a failure shows up in the test's
				// assertEquals instead of being lost in the thread.
				answer[0] = e.toString();
			}
		});
		client.start();
		return client;
	}

	private Notification notification(int id) {
		// Returns null when no active notification has the id, which lets a test check that a
		// notification was removed.
		for (StatusBarNotification posted : ((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getActiveNotifications())
			if (posted.getId() == id)
				return posted.getNotification();
		return null;
	}

	private String shown(Notification notification, int viewId) {
		// The RemoteViews are inflated into a throwaway FrameLayout only to read the text of one
		// view.
		return ((TextView) notification.contentView.apply(device.app, new FrameLayout(device.app)).findViewById(viewId)).getText().toString();
	}

	private Map row(int position) {
		// Each row is a map, read here under the keys value, status, size and completed.
		return (Map) ((ListView) device.find("file_transfer_result_list")).getAdapter().getItem(position);
	}

	private void tapRow(int position) {
		ListView list = (ListView) device.find("file_transfer_result_list");
		list.performItemClick(null, position, position);
		device.settle();
	}

	private void openList() {
		// Opens the list through its intent action rather than its class name.
		device.app.startActivity(new Intent("cn.quavilix.action.FILE_RECEIVE").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
	}

	@Test
	public void pushesPostProgressNotificationsThatOpenTheList() throws Exception {
		assertEquals("1", push("p.png", "image", 11, "photo"));
		assertEquals("1", push("n.txt", "other", 12, "a note"));
		// Notification ids follow the task ids of the pushes, so 11 and 12 identify the two files.
		assertEquals("安豆苗信使：收到一个文件    p.png", notification(11).tickerText.toString());
		// Polls because the completion hint is updated after the upload's answer has already
		// arrived.
		assertTrue(device.runUntil(5000, () -> notification(12) != null && shown(notification(12), R.id.complete_hint).equals("传送完成")));
		notification(11).contentIntent.send();
		device.settle();
		assertTrue(device.top() instanceof FileReceiverActivity);
		assertEquals(2, ((ListView) device.find("file_transfer_result_list")).getCount());
		assertEquals("图片(p)", row(0).get("value"));
		assertEquals("文档(n)", row(1).get("value"));
		assertEquals(1, row(1).get("status"));
		assertEquals("6 B", row(1).get("size"));
		// Opening the list through the notification's intent removes that notification.
		assertNull(notification(11));
	}

	@Test
	public void aPushWhileTheListIsOpenIsListedAndFollowedToDone() throws Exception {
		openList();
		String[] answer = new String[1];
		Thread client = slowPush(21, answer);
		// Waits for a row whose completed value is set and not "0", so it catches the upload while
		// it is still running (status 0).
		assertTrue(device.runUntil(5000, () -> FileReceiverActivity.fileList.size() == 1 && row(0).get("completed") != null
				&& !"0".equals(row(0).get("completed"))));
		assertEquals(0, row(0).get("status"));
		assertTrue(device.runUntil(10000, () -> !client.isAlive()));
		assertEquals("1", answer[0]);
		// Status is compared through String.valueOf, so the test does not depend on which boxed
		// type the row stores.
		assertTrue(device.runUntil(5000, () -> "1".equals(String.valueOf(row(0).get("status")))));
		assertEquals("音乐(slow)", row(0).get("value"));
	}

	@Test
	public void aFilePushedAfterAChatMessageIsListed() throws Exception {
		// The chat message is posted before the file, and its notification uses id -1.
		assertEquals("1", http(phone() + "/waiter/Message?spiritname=desk", null, "晚上见").body);
		assertEquals("1", push("after.txt", "other", 31, "after"));
		assertEquals("安豆苗信使：收到一条信息    晚上见", notification(-1).tickerText.toString());
		openList();
		assertEquals(1, FileReceiverActivity.fileList.size());
		assertEquals("文档(after)", row(0).get("value"));
		assertTrue(FileReceiverActivity.pendingIntents.isEmpty());
	}

	@Test
	public void tapsOpenDoneFilesAndCancelRunningPushes() throws Exception {
		push("p.png", "image", 41, "photo");
		push("app.apk", "apk", 42, "apk");
		openList();
		// Clears the record of started activities, so only the two taps below are counted.
		device.takeStartedActivities();
		tapRow(0);
		device.key(android.view.KeyEvent.KEYCODE_BACK);
		tapRow(1);
		device.key(android.view.KeyEvent.KEYCODE_BACK);
		List<Intent> opened = device.takeStartedActivities();
		assertEquals(Intent.ACTION_VIEW, opened.get(0).getAction());
		assertEquals("image/png", opened.get(0).getType());
		// Received images are stored under photo/ on the sdcard.
		assertEquals(new File(Device.SDCARD, "photo/p.png").getPath(), opened.get(0).getData().getPath());
		assertEquals("application/vnd.android.package-archive", opened.get(1).getType());
		String[] answer = new String[1];
		Thread client = slowPush(43, answer);
		assertTrue(device.runUntil(5000, () -> FileReceiverActivity.fileList.size() == 3));
		// Tapping a running row cancels it: the client gets "-1" and the row status becomes -1.
		tapRow(2);
		assertTrue(device.runUntil(10000, () -> !client.isAlive()));
		assertEquals("-1", answer[0]);
		assertTrue(device.runUntil(5000, () -> "-1".equals(String.valueOf(row(2).get("status")))));
	}

	@Test
	public void tappingAReceivedNameCardImportsItsContacts() throws Exception {
		// The card holds two vCards, so the list names two contacts and the import adds two phone
		// rows.
		File card = write(new File(folder("src"), "desk_2.contact"), "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;Alice;;;\r\nTEL;CELL:13800138001\r\n"
				+ "END:VCARD\r\nBEGIN:VCARD\r\nVERSION:2.1\r\nN:;Bob;;;\r\nTEL;CELL:13900139002\r\nEND:VCARD\r\n");
		assertEquals("1", upload(phone() + "/waiter/NameCard?taskid=51&spiritname=desk&filename=desk_2.contact&filesize=" + card.length(),
				Collections.emptyList(), card).body);
		openList();
		assertEquals("名片(包含2个联系人)", row(0).get("value"));
		tapRow(0);
		assertTrue(device.runUntil(10000, () -> "名片里的联系人已导入通讯录".equals(toast())));
		assertEquals(2, count("content://com.android.contacts/data", "mimetype = ?", "vnd.android.cursor.item/phone_v2"));
	}

	private String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString();
	}

	@Test
	public void aConnectionRequestOpensTheListOrNotifies() {
		// With nothing of the messenger open, a ping brings the list to the front.
		assertEquals("1", get(phone() + "/waiter/ping?value=hi").body);
		device.settle();
		assertTrue(device.top() instanceof FileReceiverActivity);
		device.app.startActivity(new Intent(device.app, AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
		// When another activity is on top, a second ping posts notification 10000001 instead and
		// leaves AboutActivity in front.
		assertEquals("1", get(phone() + "/waiter/ping?value=hi").body);
		device.settle();
		assertTrue(device.top() instanceof AboutActivity);
		assertEquals("安豆苗信使：收到一个来自" + device.wifiIp() + "的连接请求", notification(10000001).tickerText.toString());
	}

	@Test
	public void theButtonsClearTheListAndLeave() throws Exception {
		push("n.txt", "other", 71, "a note");
		// This leftover card in waiter_namecard lets the test check that clearing the list also
		// deletes received cards.
		File card = write(new File(Device.SDCARD, "quavilix/waiter_namecard/old_1.contact"), "BEGIN:VCARD");
		openList();
		assertEquals(1, ((ListView) device.find("file_transfer_result_list")).getCount());
		device.find("button_one").performClick();
		assertEquals(0, ((ListView) device.find("file_transfer_result_list")).getCount());
		assertFalse(card.exists());
		device.find("button_two").performClick();
		device.settle();
		assertTrue(device.top() instanceof SpiritActivity);
	}
}
