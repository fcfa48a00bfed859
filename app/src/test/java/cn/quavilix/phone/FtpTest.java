/*
 * Runs a real FTP client against the server that starts together with the web server. The test
 * checks that /waiter/FtpAddress advertises the Wi-Fi address and the ftpport preference. A client
 * thread then logs in, lists, reads, stores, makes a folder and deletes, and the test checks the
 * results on the SD card. Pressing main_btn stops the servers, and the test waits until the FTP
 * port refuses connections.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;

import stubs.device.Device;

/** The FTP server, started with the web server, as a desktop client uses it. */
public class FtpTest extends PhoneTest {
	@Test
	public void sessionListsRetrievesAndStores() throws Exception {
		write(new File(Device.SDCARD, "FtpTest/note.txt"), "on the phone");
		// The port comes from the ftpport preference, so the test follows whatever the app set.
		String port = PreferenceManager.getDefaultSharedPreferences(device.app).getString("ftpport", "");
		assertEquals("ftp://" + device.wifiIp() + ":" + port + "/", desk("/waiter/FtpAddress").body.trim());
		FTPClient ftp = new FTPClient();
		// The client runs on its own thread, so the test thread stays free to run the device
		// through runUntil until the client ends.
		Thread client = new Thread(() -> {
			try {
				ftp.connect(device.wifiIp(), Integer.parseInt(port));
				assertTrue(ftp.login("1", "any"));
				// Passive mode makes the client open the data connections to the server.
				ftp.enterLocalPassiveMode();
				assertTrue(Arrays.asList(ftp.listNames()).contains("FtpTest"));
				assertTrue(ftp.changeWorkingDirectory("FtpTest"));
				ByteArrayOutputStream note = new ByteArrayOutputStream();
				assertTrue(ftp.retrieveFile("note.txt", note));
				assertEquals("on the phone", note.toString("UTF-8"));
				assertTrue(ftp.storeFile("from-desk.txt", new ByteArrayInputStream("from the desk".getBytes("UTF-8"))));
				assertTrue(ftp.makeDirectory("made"));
				assertTrue(ftp.deleteFile("note.txt"));
				ftp.logout();
				ftp.disconnect();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		client.start();
		assertTrue(device.runUntil(20000, () -> !client.isAlive()));
		assertEquals("from the desk", new String(java.nio.file.Files.readAllBytes(
				new File(Device.SDCARD, "FtpTest/from-desk.txt").toPath()), "UTF-8"));
		assertTrue(new File(Device.SDCARD, "FtpTest/made").isDirectory());
		assertTrue(!new File(Device.SDCARD, "FtpTest/note.txt").exists());
		device.find("main_btn").performClick();
		// The check succeeds only when connecting fails. A successful connection is closed at once
		// and gives false, while an IOException means the port is closed.
		assertTrue(device.runUntil(10000, () -> {
			try (java.net.Socket socket = new java.net.Socket(device.wifiIp(), Integer.parseInt(port))) {
				return false;
			} catch (java.io.IOException e) {
				return true;
			}
		}));
	}
}
