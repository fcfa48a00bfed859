/*
 * Checks the ebooks web app against books written under the device's SD card. The ebookdir
 * preference names the book folders, and installing a reader package adds that reader's folder to
 * DirList. Books are listed per folder or found by search through /ebooks/EbookList. The folder
 * scan also stores a total in the ebooknumber preference, which /waiter/Stat reports.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;

import stubs.device.Device;

/** The ebooks web app. */
public class EbooksTest extends PhoneTest {
	/**
	 * Sets ebookdir and writes a txt and a pdf, one of them in a subfolder, plus an mp3 that must
	 * not count. It then installs the reader package whose folder holds an epub.
	 */
	private void books() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("ebookdir", "EbooksTest/EBOOK").commit();
		write(new File(Device.SDCARD, "EbooksTest/EBOOK/one.txt"), "one");
		write(new File(Device.SDCARD, "EbooksTest/EBOOK/novels/two.pdf"), "two");
		write(new File(Device.SDCARD, "EbooksTest/EBOOK/song.mp3"), "not a book");
		write(new File(Device.SDCARD, "iReader/books/three.epub"), "three");
		PackageInfo reader = new PackageInfo();
		reader.packageName = "com.chaozh.iReaderFree";
		shadowOf(device.app.getPackageManager()).installPackage(reader);
	}

	@Test
	public void foldersCountTheirBooks() throws Exception {
		books();
		String dirs = desk("/ebooks/DirList").body;
		assertTrue(dirs, dirs.contains("\"tt\":\"iReader\",\"num\":\"1\""));
		// The configured folder counts two books: the pdf in the subfolder is included and the mp3
		// is not.
		assertTrue(dirs, dirs.contains("\"tt\":\"EbooksTest\\/EBOOK\",\"num\":\"2\""));
		PackageInfo cloudReader = new PackageInfo();
		cloudReader.packageName = "com.snda.cloudary";
		shadowOf(device.app.getPackageManager()).installPackage(cloudReader);
		// a file where the reader's folder would be
		write(new File(Device.SDCARD, "snda/cloudary/book"), "no folder");
		// The second reader's folder path is a plain file, so its entry is listed with zero books
		// instead of breaking the listing.
		dirs = desk("/ebooks/DirList").body;
		assertTrue(dirs, dirs.contains("\"tt\":\"云中书城\",\"num\":\"0\""));
		// The stored total changes only later, so the test polls for up to five seconds. It equals
		// the configured folder's count, not the sum with the reader folders.
		assertTrue(device.runUntil(5000,
				() -> PreferenceManager.getDefaultSharedPreferences(device.app).getInt("ebooknumber", 0) == 2));
		assertTrue(desk("/waiter/Stat").body.contains("\"ebooks\":\"2\""));
	}

	@Test
	public void booksOfAFolderAndSearch() throws Exception {
		books();
		String list = desk("/ebooks/EbookList?listtype=dir&value=EbooksTest/EBOOK").body;
		// Each entry gives the title, a readable size ("3 B" for three bytes), the type, and an
		// icon path chosen by file extension.
		assertTrue(list, list.contains("\"tt\":\"one.txt\"") && list.contains("\"tt\":\"two.pdf\",\"sz\":\"3 B\",\"mt\":\"pdf\",\"ic\":\"\\/icons\\/pdf.png\""));
		assertTrue(list, !list.contains("song.mp3"));
		String found = desk("/ebooks/EbookList?listtype=search&value=tw").body;
		assertTrue(found, found.contains("two.pdf") && !found.contains("one.txt"));
		new File(Device.SDCARD, "EbooksTest/none").mkdirs();
		// An empty folder, a missing folder and a path climbing out with ../.. all give the empty
		// list.
		assertEquals("{\"mata\":[]}", desk("/ebooks/EbookList?listtype=dir&value=EbooksTest/none").body);
		assertEquals("{\"mata\":[]}", desk("/ebooks/EbookList?listtype=dir&value=EbooksTest/missing").body);
		assertEquals("{\"mata\":[]}", desk("/ebooks/EbookList?listtype=dir&value=" + encode("../..")).body);
		// a file where a folder would be
		write(new File(Device.SDCARD, "EbooksTest/plain"), "no folder");
		// A plain file named as the folder also gives the empty list.
		assertEquals("{\"mata\":[]}", desk("/ebooks/EbookList?listtype=dir&value=EbooksTest/plain").body);
		// ebookdir can hold several folders separated by semicolons, and value=sdcard lists them
		// all. The entry that is a file does not stop the other folder from being read.
		PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("ebookdir", "EbooksTest/plain;EbooksTest/EBOOK").commit();
		assertTrue(desk("/ebooks/EbookList?listtype=dir&value=sdcard").body.contains("two.pdf"));
	}
}
