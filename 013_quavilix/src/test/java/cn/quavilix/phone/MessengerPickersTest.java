package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.quavilix.messenger.share.ShareAudioActivity;
import cn.quavilix.messenger.share.ShareImageActivity;
import cn.quavilix.messenger.share.ShareItem;
import cn.quavilix.messenger.share.ShareVideoActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;

import stubs.device.Device;

/** The messenger's pickers of pictures, videos and audio, on media that the scanner indexed. */
public class MessengerPickersTest extends PhoneTest {
	private static final String IMAGES = "content://media/external/images/media";

	private File push(String sdcardPath) throws Exception {
		return device.push(write(new File(folder("src"), new File(sdcardPath).getName()), sdcardPath), sdcardPath);
	}

	private Activity open(Class<? extends Activity> picker) {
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
		grid.performItemClick(null, position, position);
		device.settle();
	}

	private int cells(String id) {
		return ((AdapterView<?>) device.find(id)).getCount();
	}

	private String text(String id) {
		return ((TextView) device.find(id)).getText().toString();
	}

	/** Taps share; the items that it sends to the share basket. */
	private List<ShareItem> share(String id) {
		device.takeStartedActivities();
		try {
			tap(id);
		} catch (android.content.ActivityNotFoundException basketNotYetJoined) {
		}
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
		assertEquals(2, cells("gridview"));
		assertEquals("相册(2)", text("tab_album"));
		tap("tab_folder");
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
		assertEquals(6, cells("timeRangeGrid"));
		tapCell("timeRangeGrid", 5);
		assertEquals(3, cells("folderImageGrid"));
		tap("tab_album");
		tapCell("gridview", 1);
		tap("button_delete");
		assertEquals(1, cells("gridview"));
		assertTrue(c1.exists() != c2.exists());
		assertEquals(2, count(IMAGES, null));
	}

	@Test
	public void videoPickerShowsCameraOtherAndAllVideos() throws Exception {
		File camera = push("/sdcard/DCIM/Camera/v1.mp4");
		File movie = push("/sdcard/Movies/v2.mp4");
		open(ShareVideoActivity.class);
		assertEquals(1, cells("gridview"));
		tap("tab_folder");
		assertEquals(1, cells("gridview"));
		tap("tab_date");
		assertEquals(2, cells("gridview"));
		tap("button_selectall");
		assertEquals(2, share("button_share").size());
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
		assertEquals("分享(1)", text("delete_button"));
		List<ShareItem> shared = share("delete_button");
		assertEquals("audio/mpeg", shared.get(0).mimeType);
		File checked = new File(shared.get(0).filePath);
		tap("uninstall_button");
		assertEquals(1, cells("audio_list"));
		assertFalse(checked.exists());
		assertEquals("删除(0)", text("uninstall_button"));
	}

	@Test
	public void withNothingSelectedShareSendsNoneAndDeleteKeepsAll() throws Exception {
		push("/sdcard/DCIM/Camera/keep.png");
		open(ShareImageActivity.class);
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
		old.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
		device.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(old)));
		device.settle();
		open(ShareImageActivity.class);
		tap("tab_date");
		AdapterView<?> ranges = (AdapterView<?>) device.find("timeRangeGrid");
		int[] expected = { 1, 1, 2, 2, 2, 2 };
		for (int i = 0; i < expected.length; i++)
			assertEquals("(" + expected[i] + ")", ((TextView) ranges.getAdapter().getView(i, null, null).findViewById(R.id.album_count)).getText());
		tap("tab_album");
		tapCell("gridview", 0);
		assertEquals("删除(1)", text("button_delete"));
		assertEquals("全选", text("button_selectall"));
		tapCell("gridview", 1);
		assertEquals("取消全选", text("button_selectall"));
		tap("button_selectall");
		assertEquals("共享(0)", text("button_share"));
		assertEquals("全选", text("button_selectall"));
	}
}
