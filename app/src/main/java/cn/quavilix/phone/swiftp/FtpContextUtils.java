package cn.quavilix.phone.swiftp;

import android.content.Context;

import java.io.File;

/** What the FTP sessions share: the app's context, the chroot folder and the one user's name. */
public class FtpContextUtils {
	private static Context context;
	private static File chrootDir;
	private static String username;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static File getChrootDir() {
		return chrootDir;
	}

	public static void setChrootDir(File dir) {
		chrootDir = dir;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String name) {
		username = name;
	}
}
