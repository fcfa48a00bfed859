/*
 * Sends a file from the SD card as a download for both GET and POST, where filePathName names the
 * file. A path that is missing or fails DouMiaoUtil.isOnSdcard answers "-1". A folder is first
 * zipped into the app's cache as <name>.zip, that zip is streamed instead, and the zip is deleted
 * after sending.
 */
package cn.quavilix.sdcard;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.DouMiaoUtil;

public class FileDownload extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		Log.d("sdcard", "------FileDownload---------");
		String filePathName = request.getParameter("filePathName");
		Log.d("sdcard", "filePathName=" + filePathName);

		File fp = new File(filePathName);

		boolean isDirZip = false;
		File dirZip = null;
		// Only what is on the SD card is sent.
		if (!fp.exists() || !DouMiaoUtil.isOnSdcard(fp)) {
			PrintWriter out;
			response.setContentType("applicatioin/json;charset=utf-8");
			out = response.getWriter();
			Log.d("sdcard", "NO_FILEORDIR_EXISTS");
			out.print("-1");
			return;
		}

		if (fp.isDirectory()) {
			try {
				// Zipped in the app's cache, so that a zip beside the folder stays as it is.
				String zipfilePathName = new File(appContext.getCacheDir(), fp.getName() + ".zip").getPath();
				dirZip = new File(zipfilePathName);
				if (dirZip.exists()) {
					// A leftover zip of the same name is removed before zipping starts.
					dirZip.delete();
				}
				FileZipper.zip(fp, zipfilePathName);
				isDirZip = true;
			} catch (Exception e) {
				Log.e("EX", "DIR ZIP EX = " + e);
				response.setContentType("applicatioin/json;charset=utf-8");
				PrintWriter out = response.getWriter();
				return;
			}
		}

		// For a folder fp.isFile is false, so fp is switched to the zip made above, and isDirZip
		// stays true so the zip is deleted after streaming.
		if (fp.isFile()) {
			isDirZip = false;
		} else {
			fp = dirZip;
		}

		String filename = fp.getName();
		// URLEncoder turns spaces into "+" and other non-ASCII or reserved characters into %XX
		// UTF-8 bytes, so "a b.txt" is sent as "a+b.txt".
		filename = URLEncoder.encode(filename, "utf-8");
		response.addHeader("Content-Disposition", "attachment;filename=\""
				+ filename + "\"");

		ServletOutputStream outPut = null;
		InputStream inPut = null;
		outPut = response.getOutputStream();
		inPut = new FileInputStream(fp);
		// The file is copied in 1 KB chunks, with a flush after each one so the client receives
		// data as it is read.
		byte[] buffer = new byte[1024];
		int i = -1;
		while ((i = inPut.read(buffer)) != -1) {
			outPut.write(buffer, 0, i);
			outPut.flush();
		}
		outPut.close();
		outPut = null;
		inPut.close();

		if (isDirZip) {
			dirZip.delete();
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}
}
