/*
 * Answers each GET with the text of invite_json.txt from the external storage root, then deletes
 * that file, so each file's content is sent once and later requests get "NULL" until a new file
 * appears.
 */
package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回SD卡上的邀请json内容，返回后删除该文件
 */
public class WaitingOnInvitation extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(javax.servlet.http.HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("waiter", "----WaitingOnInvitation-------"
				+ System.currentTimeMillis());

		String save_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "invite_json.txt";
		File file = new File(save_path);
		// The body stays this sentinel when the file is missing or reading fails, because mo is
		// only replaced after a complete read.
		String mo = "NULL";
		if (!file.exists()) {
			out.print(mo);
			out.flush();
			Log.d("waiter", "no_invite_json,mo=" + mo);
			return;
		}
		Log.d("waiter", "save_path=" + save_path);
		try {
			FileInputStream fis = new FileInputStream(save_path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int count = 0;
			byte[] buffer = new byte[1024];
			while ((count = fis.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
			// Decodes the collected bytes with the platform default charset, not the utf-8 set on
			// the response.
			mo = bos.toString();
		} catch (FileNotFoundException e) {
			Log.e("waiter", "FileNotFoundException,e=" + e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("waiter", "IOException,e=" + e);
			e.printStackTrace();
		}

		out.print(mo);
		out.flush();
		Log.d("waiter", "here is ok , mo=" + mo);
		// Runs even after a read exception, so a file that could not be read is removed as well.
		if (file.exists()) {
			file.delete();
		}

	}

}
