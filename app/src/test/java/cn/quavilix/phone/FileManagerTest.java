/*
 * Exercises the SD-card file manager servlets (list, new folder, copy or cut, remove, download),
 * the multipart upload servlet, the task progress servlet, and the download of the app's own
 * package. Answers are "1", "-1" or JSON, and side effects are checked on the files themselves.
 * The media provider's audio rows are also checked: removal must clear them, and the scanner must
 * add them after an upload. One test sends each operation a path outside the SD card and checks
 * that every one is refused and nothing on disk changes.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import stubs.device.Device;

/** The root web app's SD-card file manager, uploads and app download. */
public class FileManagerTest extends PhoneTest {
	/**
	 * The MediaStore audio table, used to see the scanner's rows for mp3 files.
	 */
	private static final String AUDIO = "content://media/external/audio/media";

	@Test
	public void listsFoldersFirstThenFiles() throws Exception {
		File dir = folder("list");
		write(new File(dir, "a.txt"), "a");
		new File(dir, "zdir").mkdir();
		String list = desk("/sdcard/DirList?value=" + encode(dir.getPath())).body;
		// Folders get the lower ids and come first, even though zdir sorts after a.txt by name.
		assertTrue(list, list.startsWith("{\"mata\":[{\"id\":\"1\",\"tt\":\"zdir\""));
		assertTrue(list, list.contains("{\"id\":\"2\",\"tt\":\"a.txt\""));
		// A missing folder answers -1, not an empty list.
		assertEquals("-1", desk("/sdcard/DirList?value=" + encode(dir.getPath() + "/none")).body);
	}

	@Test
	public void makesAFolderOnce() {
		File dir = folder("new");
		String query = "/sdcard/FileNew?newLocation=" + encode(dir.getPath()) + "&newName=made";
		assertEquals("1", desk(query).body);
		assertTrue(new File(dir, "made").isDirectory());
		// Creating the same name a second time prefixes the folder-exists marker to the success
		// code.
		assertEquals("{DIR_EXISTS}1", desk(query).body);
		// Missing parameters answer -1.
		assertEquals("-1", desk("/sdcard/FileNew").body);
	}

	@Test
	public void copiesAndMoves() throws Exception {
		File dir = folder("copy");
		File source = write(new File(dir, "from/x.txt"), "x");
		File to = new File(dir, "to");
		to.mkdir();
		String copy = "/sdcard/FileCutOrCopy?filePath=" + encode(source.getPath()) + "&toFolder=" + encode(to.getPath());
		assertEquals("1", desk(copy + "&isCut=0").body);
		assertTrue(source.exists() && new File(to, "x.txt").exists());
		// After the copy, a cut to the same folder fails because x.txt is already there, and a
		// request with no isCut fails too.
		assertEquals("-1", desk(copy + "&isCut=1").body);
		assertEquals("-1", desk(copy).body);
		new File(to, "x.txt").delete();
		// Once the target is free, the cut moves the file and no source is left.
		assertEquals("1", desk(copy + "&isCut=1").body);
		assertFalse(source.exists());
		assertTrue(new File(to, "x.txt").exists());
	}

	@Test
	public void removesTwoFilesAndTheirMediaRows() throws Exception {
		// device.push places the file on the SD card, and the count below shows it was scanned, so
		// there is a media row to clean up.
		File one = device.push(write(new File(folder("tmp"), "one.mp3"), "1"), "/sdcard/FileManagerTest/rm/one.mp3");
		File two = device.push(write(new File(folder("tmp"), "two.mp3"), "2"), "/sdcard/FileManagerTest/rm/two.mp3");
		assertEquals(1, count(AUDIO, "_data = ?", one.getPath()));
		// Several paths go in one parameter, separated by @. Both files and both of their media
		// rows must go.
		assertEquals("1", desk("/sdcard/FileRemove?filePathName=" + encode(one.getPath() + "@" + two.getPath())).body);
		assertFalse(one.exists() || two.exists());
		assertEquals(0, count(AUDIO, "_data in (?, ?)", one.getPath(), two.getPath()));
		// Removing a path that no longer exists answers -1.
		assertEquals("-1", desk("/sdcard/FileRemove?filePathName=" + encode(one.getPath())).body);
	}

	@Test
	public void downloadsAFileAndAZippedFolder() throws Exception {
		File dir = folder("down");
		File file = write(new File(dir, "inner/d.txt"), "download me");
		assertEquals("download me", desk("/sdcard/FileDownload?filePathName=" + encode(file.getPath())).body);
		// A folder downloads as a zip built beside it. The test finds d.txt inside and checks that
		// the zip on disk is gone afterwards.
		Answer zipped = desk("/sdcard/FileDownload?filePathName=" + encode(file.getParent()));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped.bytes));
		boolean found = false;
		for (java.util.zip.ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			found |= entry.getName().equals("d.txt");
		assertTrue(found);
		assertFalse(new File(file.getParent() + ".zip").exists());
		assertEquals("-1", desk("/sdcard/FileDownload?filePathName=" + encode(dir.getPath() + "/none")).body);
		// a zip of the folder's name beside it stays
		File mine = write(new File(dir, "inner.zip"), "mine");
		desk("/sdcard/FileDownload?filePathName=" + encode(file.getParent()));
		// Reading the file back shows the folder download neither overwrote nor removed it.
		assertEquals("mine", new String(Files.readAllBytes(mine.toPath()), "UTF-8"));
	}

	@Test
	public void nothingOffTheSdCard() throws Exception {
		// The app's private files directory lies off the SD card and is the place every request
		// below must fail to reach.
		File outside = write(new File(device.app.getFilesDir(), "private.txt"), "private");
		File dir = folder("off");
		String path = encode(outside.getPath()), place = encode(outside.getParent());
		assertEquals("-1", desk("/sdcard/FileDownload?filePathName=" + path).body);
		assertEquals("-1", desk("/sdcard/DirList?value=" + place).body);
		assertEquals("-1", desk("/sdcard/FileCutOrCopy?isCut=1&filePath=" + path + "&toFolder=" + encode(dir.getPath())).body);
		String in = encode(write(new File(dir, "in.txt"), "in").getPath());
		// Copying into the outside folder is refused, just as copying out of it was.
		assertEquals("-1", desk("/sdcard/FileCutOrCopy?isCut=0&filePath=" + in + "&toFolder=" + place).body);
		assertEquals("-1", desk("/sdcard/FileRemove?filePathName=" + path).body);
		assertEquals("-1", desk("/sdcard/FileNew?newName=made&newLocation=" + place).body);
		assertTrue(outside.exists());
		assertFalse(new File(dir, "private.txt").exists() || new File(outside.getParent(), "in.txt").exists()
				|| new File(outside.getParent(), "made").exists());
		File note = write(new File(folder("src"), "off.txt"), "note");
		String upload = "http://127.0.0.1:2012/multiupload/MultiUploadServlet";
		// The upload servlet answers 403 when the target folder climbs out with ../ in the query,
		// or names an outside absolute path as a form field.
		assertEquals(403, upload(upload + "?TO_SAVE_DIR=../off", Arrays.asList()).status);
		assertEquals(403, upload(upload, Arrays.asList("TO_SAVE_DIR=" + outside.getParent()), note).status);
		assertFalse(new File(Device.SDCARD, "../off").exists() || new File(outside.getParent(), "off.txt").exists());
		// a form cut short fails
		byte[] cut = "--zz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"cut.txt\"\r\n\r\nno end".getBytes("UTF-8");
		// The body has no closing boundary, and the servlet answers 500.
		assertEquals(500, http(upload, null, cut, "multipart/form-data; boundary=zz").status);
	}

	@Test
	public void uploadsTwoFilesIntoAFolderAndScansThem() throws Exception {
		File dir = folder("up");
		File song = write(new File(folder("src"), "up.mp3"), "song");
		File note = write(new File(folder("src"), "up.txt"), "note");
		// The TO_SAVE_DIR form field names the target folder, and both files land there.
		upload("http://127.0.0.1:2012/multiupload/MultiUploadServlet",
				Arrays.asList("TO_SAVE_DIR=/sdcard/FileManagerTest/up"), song, note);
		assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(dir, "up.mp3").toPath()));
		assertTrue(new File(dir, "up.txt").exists());
		// The audio row appears only after scanning, so the test polls for it.
		assertTrue(device.runUntil(5000, () -> count(AUDIO, "_data = ?", new File(dir, "up.mp3").getPath()) == 1));
	}

	@Test
	public void reportsATasksProgress() {
		// An unknown task reports progress 0, stop=true answers 1, and a missing taskid answers
		// -1.
		assertEquals("0", desk("/process/ProcessServlet?taskid=42").body);
		assertEquals("1", desk("/process/ProcessServlet?taskid=42&stop=true").body);
		assertEquals("-1", desk("/process/ProcessServlet").body);
	}

	@Test
	public void downloadsTheAppsOwnPackageForEitherApp() throws Exception {
		// Both download names return the installed package's own source file.
		byte[] apk = Files.readAllBytes(new File(device.app.getApplicationInfo().sourceDir).toPath());
		assertArrayEquals(apk, desk("/downloadme/DownloadQuavilix").bytes);
		assertArrayEquals(apk, desk("/downloadme/DownloadQuavilixMessenger").bytes);
	}
}
