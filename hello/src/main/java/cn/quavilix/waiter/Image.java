/*
 * Receives an uploaded image into a cache folder on external storage and shows it, handling GET
 * and POST alike. PcFile2Phone.upload stores the request's file in cacheDir. When it returns a
 * list, the client gets "1" and an activity is started with the SLIDE_IMAGE action and the list's
 * first entry as path. A null list answers "-1".
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

public class Image extends BaseServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Resolved once when the class loads. The static block then creates the folder; mkdir creates
	 * only the last level, so the storage root must already exist.
	 */
	private static String cacheDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/cache";

	static {
		java.io.File dir_cache = new java.io.File(cacheDir);
		if (dir_cache.exists() == false) {
			dir_cache.mkdir();
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		request.setCharacterEncoding("utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("Image", "---------Waiter.Image-------------");

		List<String> queue = PcFile2Phone.upload(cacheDir, request, false);
		if (queue != null) {
			Log.d("Image", "-@fileShortName---fileName=" + queue.get(0));

			out.print("1");
			out.flush();

			// "1" is written and flushed before the activity start, so the client's answer does
			// not wait on it. NEW_TASK allows starting from a non-activity context, and CLEAR_TOP
			// reuses an existing instance instead of stacking another.
			Intent it = new Intent("cn.quavilix2.action.SLIDE_IMAGE");
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("path", queue.get(0));
			context.startActivity(it);

		} else {
			out.print("-1");
			out.flush();
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
