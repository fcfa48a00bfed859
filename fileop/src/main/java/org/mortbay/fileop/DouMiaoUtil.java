package org.mortbay.fileop;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Paths shared by the app and its web apps.
 */
public class DouMiaoUtil {
	/** The Jetty home: etc/, webapps/ and contexts/ live under it, in the app's internal storage. */
	public static final String __JETTY_DIR_STRING = "/data/data/cn.quavilix.phone/files/home";

	/** Whether the file is the SD card or lies on it, once "..", "." and links are resolved. */
	public static boolean isOnSdcard(File file) {
		try {
			String card = Environment.getExternalStorageDirectory().getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(card) || path.startsWith(card + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
