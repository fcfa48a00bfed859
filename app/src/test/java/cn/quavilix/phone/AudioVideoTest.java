/*
 * Tests the audio and video web apps over HTTP, with files pushed to the device's SD card and rows
 * written to the media provider. The tests cover category counts, list filters, album covers,
 * removal, PC upload with progress and stop, catalogue downloads, cached catalogue lists, and
 * video folders. The server's media rows appear asynchronously, so some checks poll with runUntil
 * for up to 5000 ms.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import stubs.device.Device;

/** The audio and video web apps. */
public class AudioVideoTest extends PhoneTest {
	private static final String AUDIO = "content://media/external/audio/media";

	/**
	 * Each pushed file's content is its own SD-card path, so no two files are alike.
	 */
	private File push(String sdcardPath) throws Exception {
		File local = write(new File(folder("src"), new File(sdcardPath).getName()), sdcardPath);
		return device.push(local, sdcardPath);
	}

	private void internal(String title, String kind) {
		// Adds one internal system sound whose kind column, such as is_ringtone, is 1 and whose
		// file is /system/media/audio/<title>.ogg.
		insert("content://media/internal/audio/media", "title", title, kind, 1, "_data", "/system/media/audio/" + title + ".ogg",
				"mime_type", "audio/ogg");
	}

	private void library() throws Exception {
		push("/sdcard/AudioVideoTest/album/one.mp3");
		push("/sdcard/AudioVideoTest/album/two.mp3");
		// cover.png is written directly, not pushed, and the test still expects the album folder
		// to count three songs.
		write(new File(Device.SDCARD, "AudioVideoTest/album/cover.png"), "png");
		push("/sdcard/AudioVideoTest/album/three.mp3");
		push("/sdcard/AudioVideoTest/ringtones/ring.mp3");
		internal("Ring", "is_ringtone");
		internal("Beep", "is_notification");
		internal("Wake", "is_alarm");
	}

	@Test
	public void categoriesCountTheTracks() throws Exception {
		library();
		String dirs = desk("/audio/AudioDirList").body;
		// These are the expected counts for the library above: three recent songs, three songs in
		// all (without the ringtones folder's file), and four phone, one custom, two incoming-call
		// and one alarm ringtone. The custom-ringtone title must keep its trailing space.
		for (String part : new String[] { "\"最近三天\",\"num\":\"3\"", "\"全部歌曲\",\"num\":\"3\"", "\"手机铃声\",\"num\":\"4\"",
				"\"自定义铃声 \",\"num\":\"1\"", "\"来电铃声\",\"num\":\"2\"", "\"闹钟铃声\",\"num\":\"1\"" })
			assertTrue(dirs, dirs.contains(part));
	}

	@Test
	public void listsByWindowSearchKindAndPage() throws Exception {
		library();
		String all = desk("/audio/AudioList?listtype=music&value=allmusic").body;
		// The later-pushed three is expected before one, and ring.mp3 must not appear among the
		// music.
		assertTrue(all, all.indexOf("\"tt\":\"three\"") < all.indexOf("\"tt\":\"one\""));
		assertFalse(all, all.contains("ring"));
		assertTrue(desk("/audio/AudioList?listtype=music&value=4music").body.contains("\"tt\":\"two\""));
		assertEquals("{\"mata\":[]}", desk("/audio/AudioList?listtype=music&value=allmusic&st=1").body);
		String search = desk("/audio/AudioList?listtype=search&value=tw").body;
		assertTrue(search, search.contains("\"tt\":\"two\"") && !search.contains("\"tt\":\"one\""));
		// Each ringtone list type is expected to list the internal sound flagged for it, and
		// ringsdcard lists the file pushed to the ringtones folder.
		assertTrue(desk("/audio/AudioList?listtype=ringcall").body.contains("\"tt\":\"Ring\""));
		assertTrue(desk("/audio/AudioList?listtype=ringsms").body.contains("\"tt\":\"Beep\""));
		assertTrue(desk("/audio/AudioList?listtype=ringalarm").body.contains("\"tt\":\"Wake\""));
		assertTrue(desk("/audio/AudioList?listtype=ringsdcard").body.contains("\"tt\":\"ring\""));
		assertEquals("{\"mata\":[]}", desk("/audio/AudioList").body);
	}

	@Test
	public void albumCoverOrNone() throws Exception {
		File art = new File(Device.SDCARD, "AudioVideoTest/art/cover.png");
		art.getParentFile().mkdirs();
		// Writes a real 8 by 8 PNG as the art folder's cover; the bare folder's song has no cover
		// and is expected to get the default audio icon.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(art));
		push("/sdcard/AudioVideoTest/art/song.mp3");
		push("/sdcard/AudioVideoTest/bare/song.mp3");
		String list = desk("/audio/AudioList?listtype=music&value=allmusic").body;
		// Pulls the album id out of the fetch link; JSON escapes each slash as backslash-slash,
		// hence the doubled escapes.
		String icon = list.replaceAll(".*\"ic\":\"\\\\/audio\\\\/fetch\\?albumid=(\\d+)\".*", "$1");
		assertTrue(list, list.contains("\"ic\":\"\\/icons\\/audio.png\""));
		// two albums of the one artist
		assertEquals(list, 3, list.split("\"at\":\"<unknown>\",\"atid\":\"1\"").length);
		byte[] cover = desk("/audio/fetch?albumid=" + icon).bytes;
		// 0xFF 0xD8 is the JPEG start marker, so the PNG cover comes back as JPEG; an unknown
		// album gets an empty body.
		assertEquals((byte) 0xFF, cover[0]);
		assertEquals((byte) 0xD8, cover[1]);
		assertEquals(0, desk("/audio/fetch?albumid=999").bytes.length);
	}

	@Test
	public void removesTracksAndFiles() throws Exception {
		File one = push("/sdcard/AudioVideoTest/rm/one.mp3");
		File two = push("/sdcard/AudioVideoTest/rm/two.mp3");
		// The files vanish asynchronously, so the test polls for up to five seconds before
		// counting the rows.
		assertEquals("1", desk("/audio/AudioRemove?value=1,2&filepathnames=" + encode(one + "," + two)).body);
		assertTrue(device.runUntil(5000, () -> !one.exists() && !two.exists()));
		assertEquals(0, count(AUDIO, null));
		// An id list that is not plain numbers answers -1, as does an id with no row.
		assertEquals("-1", desk("/audio/AudioRemove?value=" + encode("1) or (1=1") + "&filepathnames=x").body);
		assertEquals("-1", desk("/audio/AudioRemove?value=7&filepathnames=x").body);
	}

	@Test
	public void uploadFromThePcWithProgressAndStop() throws Exception {
		File song = write(new File(folder("src"), "pc.mp3"), "from the pc");
		// filesize 11 is the length of the text from the pc; afterwards, progress for task 5 reads
		// 100.
		assertEquals("1", upload("http://127.0.0.1:2012/audio/AudioFileUpload?taskid=5&filename=pc.mp3&filesize=11",
				Collections.emptyList(), song).body);
		File saved = new File(Device.SDCARD, "quavilix/audio/pc.mp3");
		assertTrue(saved.exists());
		assertEquals("100", desk("/audio/ProcessServlet?taskid=5").body);
		assertTrue(device.runUntil(5000, () -> count(AUDIO, "_data = ?", saved.getPath()) == 1));
		// Stopping task 6 before its upload makes the upload answer -1 and its progress read 1001;
		// a request with no taskid answers -1.
		assertEquals("1", desk("/audio/ProcessServlet?taskid=6&stop=true").body);
		assertEquals("-1", upload("http://127.0.0.1:2012/audio/AudioFileUpload?taskid=6&filename=pc.mp3&filesize=11",
				Collections.emptyList(), song).body);
		assertEquals("1001", desk("/audio/ProcessServlet?taskid=6").body);
		assertEquals("-1", desk("/audio/ProcessServlet").body);
	}

	@Test
	public void downloadsFromTheCatalogue() throws Exception {
		write(new File(Device.WEB, "www.media-catalog.example/music/songs/a.mp3"), "catalogue song");
		String song = encode("http://www.media-catalog.example/music/songs/a.mp3");
		assertEquals("1", desk("/audio/AudioFileUpload?isring=0&taskid=11&musicUrl=" + song).body);
		assertEquals("100", desk("/audio/DownLoadProcessServlet?taskid=11").body);
		assertEquals("-1", desk("/audio/DownLoadProcessServlet?taskid=11").body);
		assertEquals("1", desk("/audio/AudioFileUpload?isring=1&taskid=12&musicUrl=" + song).body);
		File ring = new File(Device.SDCARD, "ringtones/a.mp3");
		// music/a.mp3 is left over from task 11, and ringtones/a.mp3 comes from task 12, whose
		// media row is flagged as a ringtone.
		assertTrue(new File(Device.SDCARD, "music/a.mp3").exists() && ring.exists());
		assertTrue(device.runUntil(5000, () -> count(AUDIO, "_data = ? AND is_ringtone = 1", ring.getPath()) == 1));
		ring.delete();
		// Task 13 is cancelled before it starts, so it is expected to answer 1-1 and leave no
		// ringtone file, the old one having just been deleted.
		desk("/waiter/CancelTask?taskid=13");
		assertEquals("1-1", desk("/audio/AudioFileUpload?isring=1&taskid=13&musicUrl=" + song).body);
		assertFalse(ring.exists());
	}

	@Test
	public void catalogueListsFromTheServiceTheCacheAndTheDesk() throws Exception {
		File dir = write(new File(Device.WEB, "www.media-catalog.example/music/dir2.txt"), "{\"cata\":[\"served\"]}");
		write(new File(Device.WEB, "www.media-catalog.example/music/pop.txt"), "{\"mata\":[\"pop\"]}");
		write(new File(Device.WEB, "www.media-catalog.example/ring/dir2.txt"), "{\"cata\":[\"rings\"]}");
		write(new File(Device.WEB, "www.ringsource.example/ring/fun.txt"), "{\"mata\":[\"fun\"]}");
		String phone = "http://" + device.wifiIp() + ":2012/audio/";
		assertEquals("{\"cata\":[\"served\"]}", get(phone + "MusicDirList").body);
		assertEquals("{\"mata\":[\"pop\"]}", get(phone + "MusicList?mm=pop").body);
		assertEquals("{\"cata\":[\"rings\"]}", get(phone + "RingtonesDirList").body);
		assertEquals("{\"mata\":[\"fun\"]}", get(phone + "RingtonesList?mm=fun").body);
		// The cache file name carries today's date as yyyy_MM_dd, in the default locale and time
		// zone.
		String day = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
		File cache = new File(Device.SDCARD, "quavilix/resourcemusic/adm_music_" + day + ".json");
		assertTrue(device.runUntil(5000, cache::exists));
		dir.delete();
		// With the host's dir2.txt deleted, the cached copy still answers; with the cache deleted
		// too, the default placeholder list comes back.
		assertEquals("{\"cata\":[\"served\"]}", get(phone + "MusicDirList").body);
		cache.delete();
		assertEquals("[默认的分类json]", get(phone + "MusicDirList").body);
		write(new File(Device.SDCARD, "quavilix/resourcering/adm_ring_fun.json"), "{\"mata\":[\"desk\"]}");
		assertEquals("{\"mata\":[\"desk\"]}", desk("/audio/RingtonesList?mm=fun").body);
		// A ring name that climbs out of its folder is refused with status 400.
		assertEquals(400, desk("/audio/RingtonesList?mm=" + encode("/../../x")).status);
	}

	@Test
	public void videoCategoriesShowTheCameraFolder() throws Exception {
		push("/sdcard/DCIM/Camera/AudioVideoTest1.mp4");
		push("/sdcard/DCIM/Camera/AudioVideoTest2.mp4");
		push("/sdcard/AudioVideoTest/Bluetooth/other.3gp");
		String dirs = desk("/video/VideoDirList").body;
		assertTrue(dirs, dirs.contains("\"tt\":\"摄像机\",\"num\":\"2\""));
		assertTrue(dirs, dirs.contains("\"sd_pt\":\"" + new File(Device.SDCARD, "DCIM/Camera").getPath().replace("/", "\\/")));
		assertTrue(dirs, dirs.contains("\"tt\":\"全部视频\",\"num\":\"3\""));
		assertTrue(dirs, dirs.contains("\"tt\":\"最近三天\",\"num\":\"3\""));
	}
}
