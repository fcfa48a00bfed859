/*
 * Forwards a text message from the client to the app as a broadcast, for GET and POST alike. The
 * request body is the text, the remote address is the sender, and spiritname is taken from the
 * parameters. An empty body answers "-1"; otherwise an intent with type "msg" is broadcast and "1"
 * is returned.
 */
package cn.quavilix.waiter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Message extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		BufferedInputStream bis = new BufferedInputStream(request.getInputStream());
		// The loop stops once the buffer is full, so a body longer than 1,048,576 bytes is cut at
		// that length.
		byte[] bytes = new byte[1024 * 1024];
		int len = 0, n;
		// The body may come in several reads; an empty body leaves len at 0.
		while (len < bytes.length && (n = bis.read(bytes, len, bytes.length - len)) != -1)
			len += n;
		// The bytes are decoded with the platform default charset, which is UTF-8 on Android.
		String str = len > 0 ? new String(bytes, 0, len) : "";
		String who = request.getRemoteAddr();

		String spirit = request.getParameter("spiritname");
		if (TextUtils.isEmpty(str)) {
			out.print("-1");
		} else {
			Log.d("waiter", "information" + str + ",spiritname=" + spirit);
			try {
				Intent i = new Intent("cn.quavilix.phone.ACTION.SEND");
				i.putExtra("type", "msg");
				i.putExtra("who", who);
				i.putExtra("spiritname", spirit);
				i.putExtra("value", str);
				context.sendBroadcast(i);
			} catch (ActivityNotFoundException e) {
				out.print("-1");
				return;
			}
			out.print("1");
		}

	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
