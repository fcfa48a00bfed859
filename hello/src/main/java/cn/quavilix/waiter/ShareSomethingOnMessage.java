/*
 * Handles GET only. The whole request body is read as text, and a non-empty body is broadcast with
 * action NEW_INFO, type "share", the remote address, the spiritname parameter and the text as
 * fileinfo, answering "1". An empty body answers "-1".
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShareSomethingOnMessage extends BaseServlet {

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		String str = "";
		BufferedInputStream bis = new BufferedInputStream(request.getInputStream());
		byte[] bytes = new byte[1024 * 8];
		int len;
		// Reads until the end of the stream with no size cap, appending each 8 KB chunk decoded
		// with the platform default charset.
		while ((len = bis.read(bytes)) != -1) {
			str = str + new String(bytes, 0, len);
		}
		bis.close();

		if (TextUtils.isEmpty(str)) {
			out.print("-1");
			out.flush();
		} else {
			Log.d("waiter", "information is " + str);
			Intent intent = new Intent("cn.quavilix2.messenger.action.NEW_INFO");
			intent.putExtra("type", "share");
			intent.putExtra("who", request.getRemoteAddr());
			intent.putExtra("spiritname", request.getParameter("spiritname"));
			intent.putExtra("fileinfo", str);
			context.sendBroadcast(intent);
			out.print("1");
			out.flush();
			out.close();
		}
	}
}
