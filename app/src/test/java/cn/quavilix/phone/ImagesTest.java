/*
 * Covers the images web app in two parts. The first is the local albums, built from the media
 * provider. The second is the outside wallpaper catalogues, which the app fetches over HTTP from
 * files served under Device.WEB. Catalogue replies are cached, so some requests still answer after
 * the served files are deleted; others, and URLs on other hosts, fall back to a built-in reply.
 * Wallpaper downloads are saved in the SD card's wallpaper folder, scanned into an album, and can
 * be cancelled through the waiter's task endpoint.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import stubs.device.Device;

/** The images web app and its outside catalogues. */
public class ImagesTest extends PhoneTest {
	/**
	 * Host path prefix of one catalogue service. Files written beneath it in Device.WEB are what
	 * the app receives from that host.
	 */
	private static final String ANDROIDESK = "partner.service.androidesk.com/";

	/**
	 * Fetches an images servlet through the phone's Wi-Fi address on port 2012 and returns the
	 * body.
	 */
	private String phone(String path) {
		return get("http://" + device.wifiIp() + ":2012/images/" + path).body;
	}

	private File web(String path, String body) throws Exception {
		return write(new File(Device.WEB, path), body);
	}

	@Test
	public void albumsCountAndListPagedImages() throws Exception {
		// Two camera pictures and one elsewhere. push writes each one and gets it scanned.
		for (String path : new String[] { "DCIM/Camera/ImagesTest1.png", "DCIM/Camera/ImagesTest2.png", "ImagesTest/pic.png" })
			device.push(write(new File(folder("src"), "p.png"), "png"), "/sdcard/" + path);
		String albums = desk("/images/ImageDirList").body;
		// The camera album counts two, while the all-pictures and recent albums count all three,
		// since the pushed files are new.
		assertTrue(albums, albums.contains("\"tt\":\"照相机\",\"num\":\"2\""));
		assertTrue(albums, albums.contains("\"tt\":\"全部图片\",\"num\":\"3\"") && albums.contains("\"tt\":\"最近三天\",\"num\":\"3\""));
		String camera = desk("/images/ImageList?listtype=all&value=Camera").body;
		// The camera list shows newest first, so the second picture comes before the first, and
		// the picture from the other folder is left out.
		assertTrue(camera, camera.indexOf("ImagesTest2") < camera.indexOf("ImagesTest1") && !camera.contains("pic.png"));
		assertEquals("{\"mata\":[]}", desk("/images/ImageList?listtype=all&value=all&st=1").body);
		File pic = new File(Device.SDCARD, "ImagesTest/pic.png");
		// Sets a fixed modification time and rescans the file. The search result's dT field must
		// then show that time in local time as yyyy-MM-dd HH:mm:ss.
		pic.setLastModified(java.time.LocalDateTime.of(2026, 3, 1, 15, 30).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
		device.app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(pic)));
		device.settle();
		String found = desk("/images/ImageList?listtype=search&value=pic").body;
		assertTrue(found, found.contains("\"tt\":\"pic\"") && found.contains("\"dT\":\"2026-03-01 15:30:00\""));
		// No listtype gives the empty list.
		assertEquals("{\"mata\":[]}", desk("/images/ImageList").body);
	}

	@Test
	public void androideskCataloguesComeFromTheServiceThenTheDaysCache() throws Exception {
		// Each pair joins a servlet request with the catalogue path it must fetch. The served body
		// echoes the servlet name, so each reply can be told apart.
		String[][] served = { { "AndroideskImageDir", "PARTNER_ID/imgcate/list" },
				{ "AndroideskImageList?mm=7&url=" + encode("http://" + ANDROIDESK + "walls/7.json"), "walls/7.json" },
				{ "AndroideskImageNewUpdate", "andou/img/order?order=date" }, { "AndroideskImageRank", "andou/img/order?order=rank" },
				{ "AndroideskImageSearch?keyword=lake", "andou/img/search?keyword=lake" },
				{ "AndroideskAppDir", "PARTNER_ID/apkcate/list" }, { "AndroideskAppList?cataid=games", "PARTNER_ID/apk/list?cid=games" },
				{ "AndroideskAppNewUpdate", "PARTNER_ID/apk/order?order=date" }, { "AndroideskAppRank", "PARTNER_ID/apk/order?order=rank" },
				{ "AndroideskAppSearch?keyword=chat", "PARTNER_ID/apk/search?keyword=chat" } };
		for (String[] pair : served) {
			web(ANDROIDESK + pair[1], "{\"mata\":[\"" + pair[0] + "\"]}");
			assertEquals("{\"mata\":[\"" + pair[0] + "\"]}", phone(pair[0]));
		}
		// Runs the device for 500 ms, then removes every served file, so any later answer comes
		// from the cache or a fallback.
		device.run(500);
		org.apache.commons.io.FileUtils.deleteDirectory(new File(Device.WEB, ANDROIDESK));
		// These six answer unchanged from the cache.
		for (String servlet : new String[] { "AndroideskImageDir", served[1][0], "AndroideskAppDir", "AndroideskAppList?cataid=games",
				"AndroideskAppNewUpdate", "AndroideskAppRank" })
			assertEquals(servlet, "{\"mata\":[\"" + servlet + "\"]}", phone(servlet));
		// After deletion, the image new-update list answers with a built-in reply, not the cached
		// one.
		assertTrue(phone("AndroideskImageNewUpdate").startsWith("{'cata': ["));
		// another host than the catalogue's is not fetched
		assertTrue(phone("AndroideskImageList?mm=8&url=" + encode("http://127.0.0.1:2012/login.html")).startsWith("{'mata': ["));
		// The image search also falls back to a built-in reply.
		assertTrue(phone("AndroideskImageSearch?keyword=lake").startsWith("{'mata': ["));
	}

	@Test
	public void loveBiZhiCategoriesAndImages() throws Exception {
		// Categories come from one fixed file; images come from the URL passed in.
		File categories = web("partner.lovebizhi.com/quavilix.php", "{\"category\":[\"nature\"]}");
		web("partner.lovebizhi.com/detail.json", "{\"image\":[\"forest\"]}");
		assertEquals("{\"category\":[\"nature\"]}", phone("LoveBiZhiDir"));
		assertEquals("{\"image\":[\"forest\"]}", phone("LoveBiZhiImg?mm=1&url=" + encode("http://partner.lovebizhi.com/detail.json")));
		device.run(500);
		categories.delete();
		// Categories still answer from the cache after their file is deleted. A missing URL and a
		// URL on another host both get the built-in category reply.
		assertEquals("{\"category\":[\"nature\"]}", phone("LoveBiZhiDir"));
		assertTrue(phone("LoveBiZhiImg?mm=1&url=" + encode("http://partner.lovebizhi.com/none")).startsWith("{'category': ["));
		assertTrue(phone("LoveBiZhiImg?mm=1&url=" + encode("http://127.0.0.1:2012/login.html")).startsWith("{'category': ["));
	}

	@Test
	public void wallpaperDownloadsAreScannedOrCancelled() throws Exception {
		web("partner.lovebizhi.com/img/forest", "jpeg bytes");
		String forest = encode("http://partner.lovebizhi.com/img/forest");
		// Answers "1" and saves the file in the wallpaper folder, named after the URL's last part
		// with a .jpeg extension.
		assertEquals("1", phone("LoveBiZhiDownload?taskid=21&imgUrl=" + forest));
		File saved = new File(Device.SDCARD, "wallpaper/forest.jpeg");
		assertTrue(saved.exists());
		// The saved file is scanned into an album of its own with one picture. The test polls
		// because the scan finishes later.
		assertTrue(device.runUntil(5000, () -> desk("/images/ImageDirList").body.contains("\"tt\":\"壁纸\",\"num\":\"1\"")));
		saved.delete();
		// Cancelling task 22 before its download is requested makes that download answer "1-1" and
		// save nothing.
		desk("/waiter/CancelTask?taskid=22");
		assertEquals("1-1", phone("LoveBiZhiDownload?taskid=22&imgUrl=" + forest));
		assertFalse(saved.exists());
		// A request without imgUrl answers -1.
		assertEquals("-1", phone("LoveBiZhiDownload?taskid=23"));
	}
}
