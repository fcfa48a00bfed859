package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.quavilix.bookmark.json.NetWorker;
import org.apache.commons.io.FileUtils;
import org.mortbay.fileop.DouMiaoUtil;

public class DesktopPush extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		String remote = request.getRequestURL().toString();

		final String local_sd_desktop_push = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/quavilix/resourceapps/adm_desktop_push.json";

		if (remote.contains("127.0.0.1")) {
			Log.d("waiter", "from pc -- 127.0.0.1 ");
			String jsondata = FileUtils.readFileToString(new java.io.File(
					local_sd_desktop_push));
			Log.d("waiter", "jsonlocaldata=" + jsondata);
			out.print(jsondata);
			out.flush();

		} else {
			String jsondata = NetWorker.fetch("http://www.adserver.example/ad/desktop_push.txt");
			// NetWorker.fetch signals failure with the text -1, which is why the result is
			// compared as a string.
			if ("-1".equalsIgnoreCase(jsondata)) {
				Log.e("waiter", "NetWorker ex,,pls try localjsondata"
						+ "on_memory ");
				final String jsonlocaldata = DouMiaoUtil.__JETTY_DIR_STRING
						+ "/webapps/root/waiter/desktop_push.txt";
				// A RuntimeException from this read is only logged and the reply stays empty with
				// status 200; an IOException leaves doPost through its throws clause.
				try {
					final String localjsondata = FileUtils
							.readFileToString(new java.io.File(jsonlocaldata));
					Log.d("waiter", "localjsondata=" + localjsondata);
					out.print(localjsondata);
					out.flush();
				} catch (RuntimeException e) {
					Log.e("waiter", "localjsondata Ex,e=" + e
							+ ",pls go on ,get data from web !!!");
					e.printStackTrace();
				}
			} else {
				Log.d("waiter", "jsondatafromweb=" + jsondata);
				out.print(jsondata);
				out.flush();
				out.close();
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
