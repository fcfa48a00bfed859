/*
 * Deletes each path in the "@"-separated filePathName parameter, after checking that the path
 * exists and is on the SD card. For a file, it also removes any audio, video and image media rows
 * whose _data column equals that path. The first failure ends the request with "-1"; paths removed
 * before it stay removed. When every path succeeds, the body is "1".
 */
package cn.quavilix.sdcard;

import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.mortbay.fileop.DouMiaoUtil;

public class FileRemove extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		Log.d("sdcard", "------FileRemove---------");
		String filePathName = request.getParameter("filePathName");
		Log.d("sdcard", "filePathName=" + filePathName);
		if (TextUtils.isEmpty(filePathName)) {
			Log.d("sdcard", "isEmpty ");
			out.print("-1");
		} else {
			// For example, "/sdcard/a.txt@/sdcard/b" gives two paths; a doubled "@" yields an
			// empty name that is neither a file nor a directory, so the request fails at that
			// point.
			String[] fnames = filePathName.split("@");

			for (String fName : fnames) {
				Log.d("sdcard", "fName=" + fName);
				int back = removeFile(fName);
				if (back == -1) {
					Log.e("sdcard", "remove one_file on sdcard");
					out.print("-1");
					return;
				}
			}
			out.print("1");
		}
	}

	private int removeFile(String fName) {
		File f = new File(fName);
		int remove = 1;
		// Only what is on the SD card is removed.
		if (!f.isFile() && !f.isDirectory() || !DouMiaoUtil.isOnSdcard(f)) {
			remove = -1;
			Log.e("sdcard", "!f.isFile()_!f.isDirectory()");
		} else {
			try {
				if (f.isFile()) {
					FileUtils.forceDelete(f);
					// The media type is not known, so all three tables are cleared by exact path;
					// a table with no matching row simply deletes nothing.
					resolver.delete(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?",
							new String[] { fName });
					resolver.delete(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
							new String[] { fName });
					resolver.delete(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
							new String[] { fName });
					Log.d("sdcard", "remove one_file on sdcard");
				} else {
					// Directories are removed recursively, and no media rows are deleted for the
					// files inside them.
					FileUtils.deleteDirectory(f);
					Log.d("sdcard", "remove one_folder_and_below_all_files on sdcard");
				}
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException from either delete turns into -1, which stops the loop in doPost.
				remove = -1;
				Log.d("ex", "remove folder or file exception on sdcard!");
			}
		}
		return remove;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}
}
