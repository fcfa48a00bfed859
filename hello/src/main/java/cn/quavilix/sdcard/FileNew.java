/*
 * Creates a single directory named newName inside newLocation, or inside the external storage root
 * when no location is given, and replies "-1" or "1".
 */
package cn.quavilix.sdcard;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.DouMiaoUtil;

/**
 * 新建文件夹的功能部分
 */
public class FileNew extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		String newLocation = request.getParameter("newLocation");
		String newName = request.getParameter("newName");
		Log.d("sdcard", "newLocation=" + newLocation);
		Log.d("sdcard", "newName=" + newName);
		// A request is rejected only when both values are empty; either one on its own is enough
		// to go on.
		if (TextUtils.isEmpty(newLocation) && TextUtils.isEmpty(newName)) {// 需要填写完整信息
			Log.d("sdcard", "NEED INPUT");
			out.print("-1");
		} else {
			if (TextUtils.isEmpty(newLocation)) {
				newLocation = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}
			String newdirPath = newLocation + "/" + newName;
			File f = new File(newdirPath);
			// Folders are made on the SD card only.
			if (!DouMiaoUtil.isOnSdcard(f)) {
				out.print("-1");
			} else if (!f.exists()) {
				// mkdir creates only the last path component, so the parent directory must already
				// exist.
				f.mkdir();
				Log.d("sdcard", "{DIR_NEW_OK}");
				out.print("1");
			} else {
				// An existing entry still counts as success, and the body becomes "{DIR_EXISTS}1".
				out.print("{DIR_EXISTS}");
				out.print("1");
			}
		}

	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}
}
