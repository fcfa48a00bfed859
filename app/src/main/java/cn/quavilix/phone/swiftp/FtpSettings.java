package cn.quavilix.phone.swiftp;

import android.os.Environment;

/** The FTP server's settings. */
public class FtpSettings {
	/** The folder that a client sees as "/": the SD card. */
	public static String chrootDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** The port that /waiter/FtpAddress reports while the server has stored none. */
	public static int getPortNumber() {
		return 2323;
	}

	public static int getLogMaxLines() {
		return 100;
	}
}
