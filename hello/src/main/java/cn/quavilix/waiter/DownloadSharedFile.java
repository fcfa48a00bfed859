/*
 * Sends the file or folder named by the fileurl parameter as an attachment. A folder is first
 * zipped into the app cache, then streamed, then the zip is deleted. Only existing paths that are
 * on the SD card or equal an installed app's package path are served. Any other path, or a failed
 * zip, gets the text -1 with a JSON content type and status 200.
 */
package cn.quavilix.waiter;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.DouMiaoUtil;

public class DownloadSharedFile extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		try {

			response.setCharacterEncoding("utf-8");
			response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);

			Log.d("waiter", "------DownloadSharedFile---------");

			String filePathName = request.getParameter("fileurl");
			Log.d("waiter", "filePathName=" + filePathName);

			// Set only when a temporary zip was made, so that after sending only that zip is
			// deleted, never a shared file.
			boolean isDir = false;

			// A missing fileurl parameter makes this constructor throw NullPointerException before
			// any check runs.
			java.io.File f = new java.io.File(filePathName);
			// A peer gets only what this phone shares: files on the SD card and apps' packages.
			if (f.exists() && (DouMiaoUtil.isOnSdcard(f) || isAppPackage(f))) {

				String zipName = null;

				java.io.File returnFile = null;

				if (f.isDirectory()) {
					isDir = true;
					try {
						// Zipped in the app's cache, so that a zip beside the folder stays as it is.
						zipName = new java.io.File(context.getCacheDir(), f.getName() + ".zip").getPath();
						returnFile = new java.io.File(zipName);
						// A zip left by an earlier request for a folder of the same name is
						// removed before zipFolder writes a new one.
						if (returnFile.exists()) {
							returnFile.delete();
						}
						ZipUtils.zipFolder(f, zipName);
					} catch (Exception e) {
						Log.e("EX", "DIR ZIP EX = " + e);
						response
								.setContentType("applicatioin/json;charset=utf-8");
						PrintWriter out = response.getWriter();
						out.print("-1");
						out.flush();
						return;
					}
				}

				if (f.isFile()) {
					returnFile = f;
				}

				// The name is URL-encoded, so my photo.jpg is sent as my+photo.jpg; for a folder
				// it is the zip name, such as Camera.zip.
				response.addHeader("Content-Disposition", "attachment;filename=\""
						+ URLEncoder.encode(returnFile.getName(), "utf-8") + "\"");
				// The length is taken from the file size before streaming, so the file should not
				// change while it is copied in 1 KB chunks.
				response.addHeader("Content-Length", String.valueOf(returnFile.length()));
				ServletOutputStream output = response.getOutputStream();
				InputStream in = new FileInputStream(returnFile);
				byte[] buffer = new byte[1024];
				int cur_len = 0;
				while ((cur_len = in.read(buffer)) != -1) {
					output.write(buffer, 0, cur_len);
					output.flush();
				}
				in.close();
				
				output.close();
				
				// The cached zip is removed only after streaming finishes; if the copy throws, the
				// zip stays in cache until a later request for the same folder name replaces it.
				if (isDir) {
					returnFile.delete();
				}
			} else {
				response.setContentType("applicatioin/json;charset=utf-8");
				PrintWriter out = response.getWriter();

				Log.d("waiter", "NO_FILEORDIR_EXISTS");

				out.print("-1");
				out.flush();
			}
		}

		finally {

		}
	}

	/** Whether the file is an installed app's package, which the messenger shares as the app. */
	private boolean isAppPackage(java.io.File f) {
		// Scans the whole installed list on each call and compares exact path strings with each
		// app's sourceDir, so a path that reaches the same package another way, such as through a
		// symbolic link, doesn't match.
		for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0))
			if (f.getPath().equals(app.sourceDir))
				return true;
		return false;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
