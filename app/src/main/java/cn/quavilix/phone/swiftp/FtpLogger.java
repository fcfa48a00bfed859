package cn.quavilix.phone.swiftp;

import android.util.Log;

/** The FTP server's log, to android.util.Log under the class's name. */
public class FtpLogger {
	private final String tag;

	public FtpLogger(String tag) {
		this.tag = tag.substring(tag.lastIndexOf('.') + 1);
	}

	/** level: an android.util.Log priority, 3 for debug. */
	public void log(int level, String msg) {
		Log.println(level, tag, msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}
}
