/*
 * Drives the messenger's share pickers as a user would. Files pushed onto the SD card are scanned
 * into the media provider, a picker activity is started, and the test taps tabs, grid cells and
 * buttons by view id, reading counters from the button labels. Sharing opens the multiple-share
 * activity; the test presses Back and reads the "shared" ShareItem list from the SEND_MULTIPLE
 * intent. Deleting must remove both the files and their media rows. The app picker's uninstall and
 * move buttons are checked through the intents they start.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.quavilix.messenger.model.AppInfo;
import cn.quavilix.messenger.share.FileEntry;
import cn.quavilix.messenger.share.ShareAppActivity;
import cn.quavilix.messenger.share.ShareAudioActivity;
import cn.quavilix.messenger.share.ShareFileBrowserActivity;
import cn.quavilix.messenger.share.ShareImageActivity;
import cn.quavilix.messenger.share.ShareItem;
import cn.quavilix.messenger.share.ShareNameCardActivity;
import cn.quavilix.messenger.share.ShareVideoActivity;
import cn.quavilix.messenger.share.SharedFileBrowser;

import java.io.File;
import java.util.List;

import org.junit.Test;

import stubs.device.Device;

/** The messenger's pickers of pictures, videos and audio, on media that the scanner indexed. */
public class MessengerPickersTest extends PhoneTest {
	private static final String IMAGES = "content://media/external/images/media";

	/**
	 * Writes a source file whose content is its target path, then pushes it onto the card so the
	 * scanner indexes it. Returns the file on the card.
	 */
	private File push(String sdcardPath) throws Exception {
		return device.push(write(new File(folder("src"), new File(sdcardPath).getName()), sdcardPath), sdcardPath);
	}

	private Activity open(Class<? extends Activity> picker) {
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
		// not an activity. settle lets the activity lay out before top returns it.
		device.app.startActivity(new Intent(device.app, picker).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
		return device.top();
	}

	private void tap(String id) {
		device.find(id).performClick();
		device.settle();
	}

	private void tapCell(String id, int position) {
		AdapterView<?> grid = (AdapterView<?>) device.find(id);
		// Clicks with a null view, using the position as the row id as well.
		grid.performItemClick(null, position, position);
		device.settle();
	}

	private int cells(String id) {
		return ((AdapterView<?>) device.find(id)).getCount();
	}

	private String text(String id) {
		return ((TextView) device.find(id)).getText().toString();
	}

	/** Taps share; the items that it sends to the share basket, which Back leaves for the picker. */
	private List<ShareItem> share(String id) {
		// Drains activities started earlier, so get(0) below is the share intent.
		device.takeStartedActivities();
		tap(id);
		assertEquals("cn.quavilix.messenger.share.MultipleShareActivity", device.top().getClass().getName());
		device.key(android.view.KeyEvent.KEYCODE_BACK);
		Intent sent = device.takeStartedActivities().get(0);
		assertEquals("cn.quavilix.share.action.SEND_MULTIPLE", sent.getAction());
		return sent.getParcelableArrayListExtra("shared");
	}

	@Test
	public void imagePickerShowsCameraAlbumsAndDatesAndSharesOrDeletes() throws Exception {
		File c1 = push("/sdcard/DCIM/Camera/c1.png");
		File c2 = push("/sdcard/DCIM/100MEDIA/c2.png");
		File other = push("/sdcard/MessengerPickersTest/other.png");
		open(ShareImageActivity.class);
		// The first tab shows only the camera folders' two pictures, and its label counts them.
		assertEquals(2, cells("gridview"));
		assertEquals("相册(2)", text("tab_album"));
		tap("tab_folder");
		// The folder tab has one album per folder. Cell 2 holds the single picture outside the
		// camera folders.
		assertEquals(3, cells("albumGrid"));
		tapCell("albumGrid", 2);
		assertEquals(1, cells("imageGrid"));
		tapCell("imageGrid", 0);
		List<ShareItem> shared = share("button_share");
		assertEquals(1, shared.size());
		assertEquals(other.getPath(), shared.get(0).filePath);
		assertEquals("other.png", shared.get(0).resName);
		assertEquals("image/png", shared.get(0).mimeType);
		tap("tab_date");
		// Six date ranges; the last one holds all three new pictures.
		assertEquals(6, cells("timeRangeGrid"));
		tapCell("timeRangeGrid", 5);
		assertEquals(3, cells("folderImageGrid"));
		tap("tab_album");
		tapCell("gridview", 1);
		// Deleting the second cell removes exactly one of the two camera files and its media row,
		// leaving two images in the provider.
		tap("button_delete");
		assertEquals(1, cells("gridview"));
		assertTrue(c1.exists() != c2.exists());
		assertEquals(2, count(IMAGES, null));
	}

	@Test
	public void aPictureDeletedInADateRangeLeavesTheCameraTab() throws Exception {
		// Deleting a picture from the widest date range must also shrink the album tab and its
		// label count.
		push("/sdcard/DCIM/Camera/c1.png");
		push("/sdcard/DCIM/100MEDIA/m1.png");
		open(ShareImageActivity.class);
		assertEquals("相册(2)", text("tab_album"));
		tap("tab_date");
		tapCell("timeRangeGrid", 5);
		tapCell("folderImageGrid", 0);
		tap("button_delete");
		assertEquals(1, cells("folderImageGrid"));
		tap("tab_album");
		assertEquals(1, cells("gridview"));
		assertEquals("相册(1)", text("tab_album"));
	}

	@Test
	public void videoPickerShowsCameraOtherAndAllVideos() throws Exception {
		File camera = push("/sdcard/DCIM/Camera/v1.mp4");
		File movie = push("/sdcard/Movies/v2.mp4");
		open(ShareVideoActivity.class);
		// The first tab shows one video, the folder tab one, and the date tab both.
		assertEquals(1, cells("gridview"));
		tap("tab_folder");
		assertEquals(1, cells("gridview"));
		tap("tab_date");
		assertEquals(2, cells("gridview"));
		// After select-all, share sends both videos.
		tap("button_selectall");
		assertEquals(2, share("button_share").size());
		// Exactly one video is deleted after this tap, so one of the two files remains.
		tapCell("gridview", 0);
		tap("button_delete");
		assertEquals(1, cells("gridview"));
		assertTrue(movie.exists() != camera.exists());
	}

	@Test
	public void audioPickerSharesAndDeletesTheChecked() throws Exception {
		File one = push("/sdcard/MessengerPickersTest/one.mp3");
		push("/sdcard/MessengerPickersTest/two.mp3");
		open(ShareAudioActivity.class);
		assertEquals(2, cells("audio_list"));
		tapCell("audio_list", 0);
		// In the audio picker, the share counter sits on delete_button and the delete counter on
		// uninstall_button. Both follow the checked rows.
		assertEquals("分享(1)", text("delete_button"));
		List<ShareItem> shared = share("delete_button");
		assertEquals("audio/mpeg", shared.get(0).mimeType);
		File checked = new File(shared.get(0).filePath);
		tap("uninstall_button");
		assertEquals(1, cells("audio_list"));
		assertFalse(checked.exists());
		// After the delete, the counter returns to zero.
		assertEquals("删除(0)", text("uninstall_button"));
	}

	@Test
	public void withNothingSelectedShareSendsNoneAndDeleteKeepsAll() throws Exception {
		push("/sdcard/DCIM/Camera/keep.png");
		open(ShareImageActivity.class);
		// With nothing selected, share sends an empty list and delete removes nothing.
		assertTrue(share("button_share").isEmpty());
		tap("button_delete");
		assertEquals(1, cells("gridview"));
		open(ShareAudioActivity.class);
		assertTrue(share("delete_button").isEmpty());
	}

	@Test
	public void dateRangesCountByAgeAndCountersFollowTheSelection() throws Exception {
		push("/sdcard/DCIM/Camera/new.png");
		File old = write(new File(Device.SDCARD, "DCIM/Camera/old.png"), "old");
		// Ten days old, set before the scan so the media row takes this date.
		old.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
		device.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(old)));
		device.settle();
		open(ShareImageActivity.class);
		tap("tab_date");
		AdapterView<?> ranges = (AdapterView<?>) device.find("timeRangeGrid");
		// The first two ranges hold only the new picture, and the last four hold both.
		int[] expected = { 1, 1, 2, 2, 2, 2 };
		for (int i = 0; i < expected.length; i++)
			assertEquals("(" + expected[i] + ")", ((TextView) ranges.getAdapter().getView(i, null, null).findViewById(R.id.album_count)).getText());
		tap("tab_album");
		tapCell("gridview", 0);
		// One checked cell shows in the delete counter. Checking every cell flips the select-all
		// label, and pressing it then clears all of them, so share counts zero.
		assertEquals("删除(1)", text("button_delete"));
		assertEquals("全选", text("button_selectall"));
		tapCell("gridview", 1);
		assertEquals("取消全选", text("button_selectall"));
		tap("button_selectall");
		assertEquals("共享(0)", text("button_share"));
		assertEquals("全选", text("button_selectall"));
	}
	/** An app's APK, as aapt makes it, whose manifest lets the app move to the SD card. */
	private File movableApk(String packageName) throws Exception {
		File dir = folder("apk");
		write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ packageName + "\" android:installLocation=\"auto\"><application /></manifest>");
		File apk = new File(dir, packageName + ".apk");
		// Runs aapt with the framework resources so the package manager can parse the manifest.
		// The test requires exit status 0.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", new File(dir, "AndroidManifest.xml").getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		return apk;
	}

	@Test
	public void appPickerSharesUninstallsAndMovesApps() throws Exception {
		// Three apps, two of them with APKs whose manifest allows installLocation auto.
		device.install("com.example.game", null, false);
		device.install("com.example.notes", movableApk("com.example.notes"), false);
		device.install("com.example.maps", movableApk("com.example.maps"), true);
		open(ShareAppActivity.class);
		// The list fills later, so the test polls until it holds four entries.
		assertTrue(device.runUntil(5000, () -> cells("installed_app_list") == 4));
		tap("select_all_button");
		assertEquals("卸载(4)", text("uninstall_button"));
		device.takeStartedActivities();
		// Uninstalling starts one ACTION_DELETE intent per selected app. Each one is backed out,
		// and the list still holds four.
		tap("uninstall_button");
		List<Intent> asked = device.takeStartedActivities();
		assertEquals(4, asked.size());
		assertEquals(Intent.ACTION_DELETE, asked.get(0).getAction());
		for (int i = 0; i < 4; i++)
			device.key(android.view.KeyEvent.KEYCODE_BACK);
		assertTrue(device.runUntil(5000, () -> cells("installed_app_list") == 4));
		AppInfo notes = null;
		// Finds the notes app by package and checks its row. Sharing then sends its sourceDir as
		// an APK.
		for (int i = 0; i < 4; i++)
			if (((AppInfo) ((AdapterView<?>) device.find("installed_app_list")).getItemAtPosition(i)).packageName.equals("com.example.notes")) {
				notes = (AppInfo) ((AdapterView<?>) device.find("installed_app_list")).getItemAtPosition(i);
				tapCell("installed_app_list", i);
			}
		assertEquals("分享(1)", text("delete_button"));
		List<ShareItem> shared = share("delete_button");
		assertEquals(notes.sourceDir, shared.get(0).filePath);
		assertEquals("application/vnd.android.package-archive", shared.get(0).mimeType);
		// The second tab's list shows one app while its label counts two.
		tap("uninstalled_radio");
		assertTrue(device.runUntil(5000, () -> cells("uninstalled_app_list") == 1));
		assertEquals("可移动(2)", text("uninstalled_radio"));
		tap("select_uninstal_button");
		assertEquals("取消全选", text("select_uninstal_button"));
		assertEquals("移至SD卡(1)", text("move_button"));
		// Moving starts the settings page for notes, addressed by a package: URI.
		tap("move_button");
		Intent settings = device.takeStartedActivities().get(0);
		assertEquals("package:com.example.notes", settings.getDataString());
		device.key(android.view.KeyEvent.KEYCODE_BACK);
		android.widget.Adapter movable = ((AdapterView<?>) device.find("uninstalled_app_list")).getAdapter();
		assertTrue(device.runUntil(5000, () -> movable.getCount() == 1));
		// After backup_button, the single entry in the same list is the maps app.
		tap("backup_button");
		assertTrue(device.runUntil(5000, () -> movable.getCount() == 1 && ((AppInfo) movable.getItem(0)).packageName.equals("com.example.maps")));
		assertEquals("移至内存(0)", text("move_button"));
	}

	@Test
	public void filePickerBrowsesFoldersAndSharesTheSelectedFiles() throws Exception {
		File dir = folder("docs");
		write(new File(dir, "b.txt"), "b");
		write(new File(dir, "a.txt"), "a");
		new File(dir, "sub").mkdir();
		open(ShareFileBrowserActivity.class);
		SharedFileBrowser browser = (SharedFileBrowser) device.find("group_browser");
		// Folders come first, then files by name, so a.txt comes before b.txt although b.txt was
		// written first.
		browser.navigateTo(dir.getPath());
		device.settle();
		assertEquals("sub", ((FileEntry) browser.items.get(0)).file.getName());
		assertEquals("a.txt", ((FileEntry) browser.items.get(1)).file.getName());
		tapCell("group_browser", 0);
		// Tapping a folder enters it and shows the up button.
		assertEquals(dir.getPath() + "/sub", browser.currentPath());
		assertEquals(android.view.View.VISIBLE, device.find("btn_up").getVisibility());
		tap("btn_up");
		assertEquals(dir.getPath(), browser.currentPath());
		tapCell("group_browser", 1);
		tapCell("group_browser", 2);
		// Both checked files are shared in list order, so b.txt is second.
		List<ShareItem> shared = share("delete_button");
		assertEquals(2, shared.size());
		assertEquals(new File(dir, "b.txt").getPath(), shared.get(1).filePath);
		assertEquals("text/plain", shared.get(1).mimeType);
		// This browser hides uninstall_button.
		assertEquals(android.view.View.GONE, device.find("uninstall_button").getVisibility());
		tap("current_path_pane");
		assertEquals(android.view.View.VISIBLE, device.find("path_bar").getVisibility());
		android.view.ViewGroup crumbs = (android.view.ViewGroup) device.find("path_breadcrumbs");
		// The last breadcrumb jumps to the folder's parent, and the path label then shows it from
		// the card root.
		crumbs.getChildAt(crumbs.getChildCount() - 1).performClick();
		device.settle();
		assertEquals(dir.getParent(), browser.currentPath());
		assertEquals("SD卡/" + dir.getParentFile().getName(), text("current_path"));
	}

	@Test
	public void nameCardPickerSharesTheSelectedContactsAsOneCard() throws Exception {
		// Three contacts, each with a name row and a phone row.
		for (String[] contact : new String[][] { { "张三", "13800000001" }, { "李四", "13800000002" }, { "王五", "13800000003" } }) {
			long id = android.content.ContentUris.parseId(insert("content://com.android.contacts/raw_contacts", "display_name", contact[0]));
			insert("content://com.android.contacts/data", "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/name", "data1", contact[0]);
			insert("content://com.android.contacts/data", "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", contact[1]);
		}
		open(ShareNameCardActivity.class);
		assertEquals(3, cells("namecard_list"));
		tapCell("namecard_list", 0);
		tapCell("namecard_list", 2);
		assertEquals("分享(2)", text("delete_button"));
		List<ShareItem> shared = share("delete_button");
		// The two checked contacts are shared as one card file whose name ends in _2, the number
		// of contacts.
		assertEquals(1, shared.size());
		assertEquals("contact", shared.get(0).mimeType);
		assertEquals("2个联系人", shared.get(0).resName);
		File card = new File(shared.get(0).filePath);
		assertTrue(card.getName().endsWith("_2.contact"));
		open(ShareNameCardActivity.class);
		tapCell("namecard_list", 1);
		tapCell("namecard_list", 2);
		// A second share writes a new file, so the first one still holds only its two contacts.
		assertFalse(card.equals(new File(share("delete_button").get(0).filePath)));
		String cards = new String(java.nio.file.Files.readAllBytes(card.toPath()), "UTF-8");
		// The card holds the first and third contacts as vCard lines, and not the second.
		assertTrue(cards, cards.contains("FN:张三") && cards.contains("TEL;TYPE=CELL:13800000003") && !cards.contains("李四"));
		device.app.getContentResolver().delete(android.net.Uri.parse("content://com.android.contacts/data"), null, null);
		// The card imports back through the contacts web app, and the two phone rows return after
		// all data rows were removed.
		assertEquals("1", upload("http://127.0.0.1:2012/contacts/ContactImport", java.util.Collections.emptyList(), card).body);
		assertEquals(2, count("content://com.android.contacts/data", "mimetype = ?", "vnd.android.cursor.item/phone_v2"));
	}
}
