/*
 * Serves the footer ad list as JSON text. It fetches the ad file from the ad server, and when the
 * fetch returns -1 it reads a copy from the app's private webapps folder instead. If that copy is
 * empty, it sends an empty ad array.
 */
package cn.quavilix.waiter;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.quavilix.bookmark.json.NetWorker;

public class FooterAd extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/html; charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			PrintWriter out = response.getWriter();

			String jsondata = NetWorker.fetch("http://www.adserver.example/ad/desktop_push.txt");

			if ("-1".equalsIgnoreCase(jsondata)) {
				// The try has no catch, so a missing local copy throws FileNotFoundException out
				// of doPost.
				FileInputStream fin = new FileInputStream(
						"/data/data/cn.quavilix.phone/files/home/webapps/root/waiter/desktop_push.txt");
				StringBuffer sb = new StringBuffer();
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = fin.read(buf)) != -1) {
					// Each 1 KB chunk is decoded on its own with the platform default charset.
					sb.append(new String(buf, 0, len));
				}

				String outJsonData = sb.toString();
				Log.e("waiter", "outJsonData=" + outJsonData);

				// TextUtils.isEmpty is true for null or zero length, so a zero-byte file yields
				// {"ad":[ ]}.
				if (TextUtils.isEmpty(outJsonData)) {
					out.print("{\"ad\":[ ]}");
					out.flush();
				} else {
					out.print(outJsonData);
					out.flush();
				}
				fin.close();
				out.close();

			} else {
				Log.d("waiter", "outJsonData=" + jsondata);
				out.print(jsondata);
				out.flush();
				out.close();
			}
		}

		finally {

		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
