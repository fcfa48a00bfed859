/*
 * Shared base for the video servlets: init pulls a content resolver and Android context from
 * servlet context attributes, class loading fixes the storage paths, and helpers count recent
 * media-store videos and format durations. Subclasses rely on init having set the static resolver
 * before they query.
 */
package cn.quavilix.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 3203085156267153962L;

	public static ContentResolver resolver = null;

	// camera dir
	public static final String[] cameraDirs = { "/DCIM/100MEDIA/",
			"/DCIM/100MSDCF/",
			"/DCIM/Camera/",
			"/camera/Videos/",
			"/Videos/Videocamera/", "/Camera/Video/", "/Video/", };

	private static File videoDir = new File(Environment
			.getExternalStorageDirectory(), "video");

	public static final String storageRoot;

	public static final String appVideoDir;
	static {
		// Runs once at class load; mkdir makes only the final path element.
		if (!videoDir.exists())
			videoDir.mkdir();
		storageRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		appVideoDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/video";
	}

	public Context context = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		resolver = (ContentResolver) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.contentResolver");
		context = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");

		String app_name_str = context.getApplicationInfo().packageName;
	}

	Uri[] videoUris = { MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Media.INTERNAL_CONTENT_URI };

	/**
	 * Counts external videos whose date_added, read as Unix seconds in local time, is fewer than
	 * neardays julian days before today; neardays is pasted into the SQL text, so it must be
	 * numeric text such as "4".
	 */
	public final int countRecentVideos(String neardays) {
		String whereClause = "(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<"
				+ neardays;

		Cursor c = resolver.query(videoUris[0], null, whereClause, null, null);
		return c.getCount();
	}

	public static String formatDuration(long duration, long size) {
		// Missing durations are estimated at 8192 ms per whole megabyte, then cut to whole
		// seconds: 10485760 bytes gives 10 MB, 81920 ms, 81000 ms, shown as 00:01:21.
		if (duration == 0 || duration == -1) {
			long msize = size / 1024 / 1024;
			duration = (msize << 3) << 10;
			duration = (duration / 1000) * 1000;
		}

		int hours = (int) (duration / (1000 * 3600));
		int minutes = (int) ((duration - (1000 * 3600 * hours)) / (1000 * 60));
		int seconds = (int) ((duration / 1000) - hours * 3600 - minutes * 60);
		return (hours >= 10 ? "" : "0") + hours + ":"
				+ (minutes >= 10 ? "" : "0") + minutes + ":"
				+ (seconds >= 10 ? "" : "0") + seconds;
	}
}
