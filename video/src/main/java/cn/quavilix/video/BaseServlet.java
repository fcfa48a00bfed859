/*
 * Shared base for the servlets in this package: init takes a ContentResolver and a Context from
 * servlet-context attributes. Subclasses use them with the MediaStore video URIs to count videos,
 * and use formatDuration to show lengths. countRecentVideos needs init to have run first. Loading
 * the class also creates a video folder under external storage when it is missing.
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

/**
 * Base class for Servlets which require access to the Android Context and
 * ContentResolver
 */
public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 3203085156267153962L;

	/**
	 * Static, so one init call sets it for every servlet that extends this class; it stays null
	 * until then.
	 */
	public static ContentResolver resolver = null;
	public Context context = null;
	
	/**
	 * 摄像机视频目录
	 */
	public static final String[] cameraDirs = new String[]{
			"/DCIM/100MEDIA/",
			"/DCIM/100MSDCF/",
			"/DCIM/Camera/",
			"/camera/Videos/",
			"/Videos/Videocamera/",
			"/Camera/Video/",
			"/Video/"
		};
	
	/**
	 * Created once at class load; mkdir makes only this last folder level.
	 */
	private static File videoDir = new File(Environment
			.getExternalStorageDirectory(), "video");
	static {
		if (!videoDir.exists()) {
			videoDir.mkdir();
		}
	}

	public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String appVideoDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/video";

	/**
	 * Index 0 is external storage, the only entry queried in this code.
	 */
	Uri[] videoUris = new Uri[] { MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Media.INTERNAL_CONTENT_URI };


	@Override
	public void init(final ServletConfig config) throws ServletException {
		super.init(config);
		resolver = (ContentResolver) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.contentResolver");
		context = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
		String packageName = context.getApplicationInfo().packageName;
	}

	/**
	 * count videos in recent dateAdded
	 */
	public final int countRecentVideos(String days) {
		int count = 0;
		// Counts rows whose gap in days between today's date and the local add time is below days,
		// e.g. "4" keeps gaps from 0 up to under 4; days is pasted straight into the SQL text.
		Cursor cr = resolver.query(videoUris[0], null, "(julianday(date('now'))-"
				+ "julianday(datetime(date_added,'unixepoch','localtime')))" +
				"<" + days, null, null);
		count = cr.getCount();
		cr.close();
		return count;
	}

	/**
	 * 格式化视频长度
	 */
	public static String formatDuration(long duration, long size) {
		if (duration == 0 || duration == -1) {
			// With no known duration, estimates one from the size as whole MiB times 8192 ms, e.g.
			// 10485760 bytes gives 10, then 81920, floored to 81000.
			duration = size / 1024 / 1024 << 3 << 10;
			duration = (duration / 1000) * 1000;
		}

		int hour = (int) (duration / (1000 * 60 * 60));
		int min = (int) ((duration - hour * 1000 * 60 * 60) / (1000 * 60));
		// Seconds left after hours and minutes: 81000 gives 0 h, 1 min and 81-60=21 s, shown as
		// "00:01:21".
		int second = (int) (duration / 1000 - hour * 60 * 60 - min
				* 1000 * 60 / 1000);
		String hourText = "";
		String minText = "";
		String secondText = "";
		// Pads one-digit fields with a zero; hours of 100 or more print in full.
		if (hour < 10) {
			hourText = "0";
		}
		if (min < 10) {
			minText = "0";
		}
		if (second < 10) {
			secondText = "0";
		}

		String formattedDuration = hourText + hour + ":" + minText + min + ":"
				+ secondText + second;

		return formattedDuration;
	}

}
