/*
 * Serves the app list of one category, chosen by the cataid parameter, as JSON. Loopback requests
 * get a per-category file from external storage. Other requests first try a cache file named by
 * today's date and the category. Failing that, they fetch from the remote partner API, and a good
 * result goes to AppListCacheWriter. A "-1" from the fetch sends a built-in one-app list that is
 * not cached.
 */
package cn.quavilix.images;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class AndroideskAppList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(200);
		PrintWriter out = resp.getWriter();

		Log.d("images", "-------AndroideskAppList----------");
		// The request parameter is cataid. It may be null, and it is joined as is into both file
		// names.
		String cateid = req.getParameter("cataid");
		String fullURL = req.getRequestURL().toString();
		Log.d("images", "cataid ==" + cateid + "----------fullurl=" + fullURL);
		// For cataid=12 this reads a name ending _12.json, and with no cataid the name ends
		// _null.json.
		String localFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourceapps/androidesk_app_" + cateid + ".json";
		// The loopback read is not caught, so a missing per-category file makes doPost throw.
		if (fullURL.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			String jsonlocaldata = FileUtils.readFileToString(new File(
					localFile));
			Log.d("images", "localjsondata=" + jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
		} else {
			Format formatter = new SimpleDateFormat("yyyy_MM_dd");
			String dateString = formatter.format(new Date(System
					.currentTimeMillis()));
			// The date and the category are joined with a hyphen, so each category gets its own
			// daily file. A null category still gives a distinct name ending -null.json.
			String cachePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/quavilix/resourceapps/androidesk_applist_" + dateString + "-"
					+ cateid + ".json";
			try {
				String jsoncachedata = FileUtils.readFileToString(new File(
						cachePath));
				// A cache file holding five characters or fewer is treated as absent.
				if (!TextUtils.isEmpty(jsoncachedata)
						&& jsoncachedata.length() > 5) {
					Log.d("images", "jsoncachedata=" + jsoncachedata);
					out.print(jsoncachedata);
					out.flush();
					return;
				}
			} catch (IOException e) {
				Log.e("images", "jsoncachedata(" + cachePath
						+ ") is null,pls go on to visit the web_out_api");
			}
			String outValue;
			String resource =cateid;
			// Null and empty cataid both pick the fixed default category id, while the file names
			// above still use the raw value.
			if (TextUtils.isEmpty(resource)) {
				outValue = "http://partner.service.androidesk.com/PARTNER_ID/apk/list?cid=4f9953c75ba1c65cd1000002";
			}else {
				outValue = "http://partner.service.androidesk.com/PARTNER_ID/apk/list?cid=" + resource;
			}
			
			Log.d("images", "androidesk app out_api_url=" + outValue);
			String jsonData = NetWorker.fetch(outValue);

			// The fallback list is sent but never written, so a later request retries the API.
			if ("-1".equalsIgnoreCase(jsonData)) {
				Log.e("images", "NetWorker.back.value=-1");
				jsonData = "{'mata': [{'aN': '\u7eff\u53f6','apk': 'http://www.app-vendor.example/desktop/phone.apk','des': '\u7eff\u53f6\uff0c\u5b89\u5353\u624b\u673a\u597d\u4f34\u4fa3\uff01','dt': '2012-02-23','ic': 'http://www.app-vendor.example/push/logo_72x72.png','id': 9999,'lt': '1','pN': 'cn.quavilix.phone','sz': '2.84MB','tp': '\u65e5\u5e38\u5de5\u5177','vs': '3.3.3'}]}";
				Log.d("images", "outJsonData=" + jsonData);
				out.print(jsonData);
				out.flush();
			} else {
				Log.d("images", "outJsonData=" + jsonData);
				out.print(jsonData);
				out.flush();
				// Writes under the same date-and-category path the cache read tried.
				new AppListCacheWriter(cachePath, jsonData).start();
			}
		}
	}
}
