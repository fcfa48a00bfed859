/*
 * Asks the media scanner to rescan one file after a client has pushed it to the device. The type
 * parameter picks a folder on external storage: photo, music, video, ringtones or wallpaper. Any
 * other value, including a missing one, picks the storage root. Filename is appended to that
 * folder, and the file is scanned only if its canonical path stays inside the folder and the file
 * exists. The reply body is "1" after a scan and "-1" otherwise, and GET is handled the same as
 * POST.
 */
package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;

// push文件后由客户端主动调用此Servlet
public class MediaFileScanForADBPush extends BaseServlet {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ABD_PUSH";

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		String type = request.getParameter("type");
		String filename = request.getParameter("filename");

		String s = "";
		String base = "";
		// equalsIgnoreCase on a null type returns false, so a request without type falls through
		// every branch to the storage root.
		if ("photo".equalsIgnoreCase(type)) {
			base = Environment.getExternalStorageDirectory() + "/photo/";
		} else if ("music".equalsIgnoreCase(type)) {
			base = Environment.getExternalStorageDirectory() + "/music/";
		} else if ("video".equalsIgnoreCase(type)) {
			base = Environment.getExternalStorageDirectory() + "/video/";
		} else if ("ringtones".equalsIgnoreCase(type)) {
			base = Environment.getExternalStorageDirectory() + "/ringtones/";
		} else if ("wallpaper".equalsIgnoreCase(type)) {
			base = Environment.getExternalStorageDirectory() + "/wallpaper/";
		} else {
			base = Environment.getExternalStorageDirectory() + "/";
		}
		// A missing filename is concatenated as the text null, which normally names no existing
		// file, so such a request is answered with -1.
		s = base + filename;

		File f = new File(s);

		// The containment test runs first, so a name like ../x, which resolves outside base, is
		// rejected whether or not that file exists.
		if (isInside(new File(base), f) && f.exists()) {
			MediaFileScanner.sanning(f, context);
			Log.d(TAG, "Re-run-media-scanner, File is [" + f.getName() + "]");
			out.print("1");
		} else {
			// The full attempted path is logged so a rejected or missing file can be told apart in
			// the log.
			Log.e(TAG, "filePathName=" + s);
			out.print("-1");
		}
		out.flush();
		out.close();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links before comparing. Appending the
	 * separator stops /sdcard/photo from matching /sdcard/photos/a.jpg, because /sdcard/photo/ is
	 * not a prefix of it.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return f.getCanonicalPath().startsWith(basePath);
	}
}
