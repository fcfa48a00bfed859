/*
 * Forwards an image keyword search to the remote catalogue and writes its JSON reply to the
 * client. The keyword parameter is URL-decoded and then encoded again into the search URL. A
 * missing or empty keyword uses a fixed default keyword instead. If NetWorker.fetch returns -1, a
 * fixed mata list holding one sample app entry is written in place of results.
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

public class AndroideskImageSearch extends BaseServlet {
	
	private static final long serialVersionUID = 1L;
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		doPost(req,resp);
		
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();
		Log.d("images", "-------AndroideskImageSearch----------");
		String keyword = req.getParameter("keyword");
		// a missing keyword falls back to the default search below
		String realword = keyword == null ? null : URLDecoder.decode(req.getParameter("keyword"),"UTF-8");
		String outValue="";
		
		String requestUrl = req.getRequestURL().toString();
				
		// TextUtils.isEmpty tests the raw parameter, so an empty string takes the default just as
		// a missing one does.
		if (TextUtils.isEmpty(keyword)) {
			outValue = "http://partner.service.androidesk.com/andou/img/search?keyword=美女";	
		} else {
			String enkeyword = URLEncoder.encode(keyword);
			
			// Decoding and then re-encoding normalises the keyword. For example, a%20b decodes to
			// "a b", and URLEncoder encodes that as a+b, because it turns blanks into plus signs.
			outValue = "http://partner.service.androidesk.com/andou/img/search?keyword=" + URLEncoder.encode(realword);
			
		}
		
		Log.d("images", "outValue=" + outValue);
		
		String result = NetWorker.fetch(outValue);
	
		// The fallback uses the mata key that search results use, so the reply shape stays the
		// same on failure.
		if ("-1".equalsIgnoreCase(result)) {
			Log.e("images", "NetWorker.back.value=-1");
			result = "{'mata': [{'aN': '示例助手'," +
					"'apk': 'http://www.appvendor.example/desktop/phone.apk'," +
					"'des': '示例助手，安卓手机好伴侣！'," +
					"'dt': '2012-02-23'," +
					"'ic': 'http://www.appvendor.example/push/logo_72x72.png'," +
					"'id': 9999," +
					"'lt': '1'," +
					"'pN': 'cn.quavilix.phone'," +
					"'sz': '2.84MB'," +
					"'tp': '日常工具'," +
					"'vs': '3.3.3'}]}";
			Log.d("images", "outJsonData=" + result);
			writer.print(result);
			writer.flush();

		} else {
			Log.d("images", "outJsonData=" + result);
			writer.print(result);
			writer.flush();

		}
	}
}
