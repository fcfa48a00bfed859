/*
 * Runs an app search on the remote partner API for the keyword parameter and returns the JSON
 * unchanged. It has no loopback branch and no cache, so every request fetches. An absent keyword
 * uses a fixed default term. A "-1" from the fetch sends a built-in one-app list instead.
 */
package cn.quavilix.images;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AndroideskAppSearch extends BaseServlet {
	private static final long serialVersionUID = 1L;

	private String json = "";

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(200);
		PrintWriter out = resp.getWriter();
		Log.d("images", "-------AndroideskAppSearch----------");
		String keyword = req.getParameter("keyword");
		// a missing keyword falls back to the default search below
		String decodedKeyword = TextUtils.isEmpty(keyword) ? keyword
				: URLDecoder.decode(req.getParameter("keyword"), "UTF-8");
		String fullURL = req.getRequestURL().toString();

		// The keyword is decoded once more and then re-encoded for the query. For example, a
		// parameter value of a%20b decodes to "a b" and is sent as a+b.
		String outValue;
		// The test is on the raw parameter, so null and the empty string both take the default
		// search term.
		if (TextUtils.isEmpty(keyword)) {
			outValue = "http://partner.service.androidesk.com/PARTNER_ID/apk/search?keyword=\u7f8e\u5973";
		} else {
			String keyWord_encode = URLEncoder.encode(keyword);
			outValue = "http://partner.service.androidesk.com/PARTNER_ID/apk/search?keyword="
					+ URLEncoder.encode(decodedKeyword);
		}

		Log.d("images", "outValue=" + outValue);
		// The fetched text is stored in the json field and then checked and written from there.
		json = NetWorker.fetch(outValue);
		// "-1" is the fetch failure value, and the built-in list overwrites the field before it is
		// sent.
		if ("-1".equalsIgnoreCase(json)) {
			Log.e("images", "NetWorker.back.value=-1");
			json = "{'mata': [{'aN': '\u7eff\u53f6','apk': 'http://www.app-vendor.example/desktop/phone.apk','des': '\u7eff\u53f6\uff0c\u5b89\u5353\u624b\u673a\u597d\u4f34\u4fa3\uff01','dt': '2012-02-23','ic': 'http://www.app-vendor.example/push/logo_72x72.png','id': 9999,'lt': '1','pN': 'cn.quavilix.phone','sz': '2.84MB','tp': '\u65e5\u5e38\u5de5\u5177','vs': '3.3.3'}]}";
			Log.d("images", "outJsonData=" + json);
			out.print(json);
			out.flush();
		} else {
			Log.d("images", "outJsonData=" + json);
			out.print(json);
			out.flush();
		}
	}
}
