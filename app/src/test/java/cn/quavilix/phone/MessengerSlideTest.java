/*
 * Drives the slideshow the way another phone would, through the phone's own web server at its
 * Wi-Fi address on port 2012. A desktop upload to /waiter/Image must answer "1" and bring
 * SlideImgActivity to the top, and each test starts from that state. Percentages sent to
 * /waiter/imageinfo move the "screenLayout" view's horizontal scroll. "end" settles it on one
 * screen, with the "controls" view shown only when the picture is fully in. "back" closes the
 * slideshow. The ImageShow test points ImageShow at this same phone, so that its swipe comes back
 * as percentages, and reads what it sent from the activities started meanwhile.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.quavilix.messenger.share.DesktopWidget;
import cn.quavilix.messenger.slide.ImageShow;
import cn.quavilix.messenger.slide.SlideImgActivity;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import stubs.device.Commands;
import stubs.device.Device;

/** The messenger's slideshow between phones (here the phone and itself) and its desktop widget. */
public class MessengerSlideTest extends PhoneTest {
	/**
	 * Every request goes to this phone itself, so a test is both sender and receiver.
	 */
	private String phone() {
		return "http://" + device.wifiIp() + ":2012";
	}

	/** A desktop uploads a picture, which opens the slideshow. */
	private File uploadPicture(String name) throws Exception {
		// The picture is written under the "src" test folder, then uploaded; the returned file is
		// where the slideshow is expected to hold it, under the SD card's cache folder.
		assertEquals("1", upload(phone() + "/waiter/Image", Collections.emptyList(), write(new File(folder("src"), name), name)).body);
		assertTrue(device.runUntil(5000, () -> device.top() instanceof SlideImgActivity));
		return new File(Device.SDCARD, "cache/" + name);
	}

	/**
	 * Sends one percentage, then settles the device so that the scroll the request causes has run
	 * before the next step or assertion.
	 */
	private void percent(String percent) {
		get(phone() + "/waiter/imageinfo?percent=" + percent);
		device.settle();
	}

	private View slide() {
		return device.find("screenLayout");
	}

	@Test
	public void percentagesSlideTheUploadedPictureInAndItsControlKeepsIt() throws Exception {
		File picture = uploadPicture("slide.png");
		// Before any percentage the scroll equals the view's width: the picture waits one screen
		// to the right.
		assertEquals(slide().getWidth(), slide().getScrollX());
		percent("30");
		percent("70");
		// After 70 the picture must be mostly in: with a width of 480, scrollX has to fall below
		// 480 * 40 / 100 = 192.
		assertTrue(device.runUntil(3000, () -> slide().getScrollX() < slide().getWidth() * 40 / 100));
		percent("end");
		// Ending after a gesture past half snaps the picture fully in (scroll 0), which is when
		// the controls appear.
		assertTrue(device.runUntil(3000, () -> slide().getScrollX() == 0));
		assertEquals(View.VISIBLE, device.find("controls").getVisibility());
		device.find("next").performClick();
		device.settle();
		File kept = new File(Device.SDCARD, "photo/slide.png");
		// "next" keeps the picture: it moves from cache to the SD card's photo folder, the media
		// provider lists it within 5 s, and the slideshow closes.
		assertTrue(kept.exists() && !picture.exists());
		assertTrue(device.runUntil(5000, () -> count("content://media/external/images/media", "_data = ?", kept.getPath()) == 1));
		assertFalse(device.top() instanceof SlideImgActivity);
	}

	@Test
	public void belowHalfThePictureSlidesBackAndBackCloses() throws Exception {
		uploadPicture("back.png");
		percent("20");
		percent("40");
		percent("end");
		// Ending at 40, below half, slides the picture back out to the full width, and the
		// controls stay hidden.
		assertTrue(device.runUntil(3000, () -> slide().getScrollX() == slide().getWidth()));
		assertEquals(View.GONE, device.find("controls").getVisibility());
		percent("back");
		assertTrue(device.top() instanceof SpiritActivity);
	}

	@Test
	public void aGestureOfOnePercentPicksItsScreen() throws Exception {
		// A single percentage before "end" is enough to decide the screen.
		uploadPicture("one.png");
		percent("70");
		percent("end");
		assertTrue(device.runUntil(3000, () -> slide().getScrollX() == 0));
		assertEquals(View.VISIBLE, device.find("controls").getVisibility());
	}

	@Test
	public void quickPercentagesArriveInTheirOrder() throws Exception {
		// Both requests are sent without settling in between, so the end result shows that 80 was
		// applied after 55.
		uploadPicture("quick.png");
		get(phone() + "/waiter/imageinfo?percent=55");
		get(phone() + "/waiter/imageinfo?percent=80");
		percent("end");
		assertTrue(device.runUntil(3000, () -> slide().getScrollX() == 0));
		assertEquals(View.VISIBLE, device.find("controls").getVisibility());
	}

	@Test
	public void imageShowSendsItsSwipeToThePhoneWhoseSlideshowFollowsAndBackEnds() throws Exception {
		File picture = device.push(write(new File(folder("src"), "show.png"), "png"), "/sdcard/MessengerSlideTest/show.png");
		long id;
		// ImageShow opens a picture by its media id, so the pushed file's id is looked up by its
		// path.
		try (android.database.Cursor row = device.app.getContentResolver().query(android.net.Uri.parse("content://media/external/images/media"),
				new String[] { "_id" }, "_data = ?", new String[] { picture.getPath() }, null)) {
			row.moveToFirst();
			id = row.getLong(0);
		}
		// A slideshow is open first, so the swipe from ImageShow has one to drive.
		uploadPicture("first.png");
		Intent show = new Intent(device.app, ImageShow.class).putExtra("imageId", id).putExtra("ip", device.wifiIp());
		device.app.startActivity(show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
		assertTrue(device.top() instanceof ImageShow);
		// Empties the record of started activities, so that the list read after the swipe holds
		// only what the swipe sent.
		device.takeStartedActivities();
		// The swipe command's printed output is thrown away.
		new Commands(device, new PrintStream(new java.io.ByteArrayOutputStream())).run("swipe scrollLayout 200");
		assertTrue(device.runUntil(5000, () -> device.top() instanceof SlideImgActivity
				&& device.find("controls").getVisibility() == View.VISIBLE));
		List<String> sent = new ArrayList<>();
		for (Intent asked : device.takeStartedActivities())
			sent.add(asked.getStringExtra("percent"));
		assertEquals("end", sent.get(sent.size() - 1));
		// The value sent just before "end" must be at least 50, which is what lets the slideshow
		// settle on the picture and show its controls.
		assertTrue(sent.toString(), Integer.parseInt(sent.get(sent.size() - 2)) >= 50);
		device.app.startActivity(show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
		// With ImageShow open again, back must close it and the slideshow both.
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(device.runUntil(5000, () -> !(device.top() instanceof SlideImgActivity) && !(device.top() instanceof ImageShow)));
	}

	@Test
	public void desktopWidgetShowsItsOptions() {
		device.app.startActivity(new Intent(device.app, DesktopWidget.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		device.settle();
		AdapterView<?> grid = (AdapterView<?>) device.find("gridview");
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_text)).getText().toString());
		// The widget's grid lists its six share kinds in this order, read from each cell's
		// item_text.
		assertEquals(Arrays.asList("图片", "视频", "音乐", "应用", "名片", "文件"), labels);
	}
}
