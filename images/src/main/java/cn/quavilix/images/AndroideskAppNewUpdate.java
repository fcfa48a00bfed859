/*
 * Serves the newest-updated app list as JSON. Requests whose URL contains the loopback address get
 * a fixed file from external storage. Others are served from today's cache file when it holds more
 * than five characters. Otherwise they fetch from the remote order API with order=date, and a good
 * result is passed to AppUpdateCacheWriter for today's file. If the fetch returns "-1", a built-in
 * one-entry list is sent and nothing is written.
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

public class AndroideskAppNewUpdate extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(200);
		PrintWriter out = resp.getWriter();

		Log.d("images", "-------AndroideskAppTop----------");
		String fullURL = req.getRequestURL().toString();
		String localFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourceapps/androidesk_app_newupdate.json";
		// The loopback read has no catch, so a missing file ends doPost with an IOException.
		if (fullURL.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			String jsonlocaldata = FileUtils.readFileToString(new File(
					localFile));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
		} else {
			Format formatter = new SimpleDateFormat("yyyy_MM_dd");
			String dateString = formatter.format(new Date(System
					.currentTimeMillis()));
			// Built from today's date, so a cached list is reused only for the rest of that day.
			String cachePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/quavilix/resourceapps/androidesk_app_newupdate_"
					+ dateString
					+ ".json";
			try {
				String jsoncachedata = FileUtils.readFileToString(new File(
						cachePath));
				// An empty cache file, or one of at most five characters, counts as absent.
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
			// This order value selects the newest updates, and the rank servlet uses rank on the
			// same endpoint.
			String resource = "date";
			//最新更新
			String outValue = "http://partner.service.androidesk.com/PARTNER_ID/apk/order?order="
					+ resource;
			Log.d("images", "androidesk outValue=" + outValue);
			String jsonData = NetWorker.fetch(outValue);
			Log.d("images", "androidesk outJsonData=" + jsonData);
			// On "-1" the fallback's one entry points at the image order endpoint with the same
			// order value. It is not cached.
			if ("-1".equalsIgnoreCase(jsonData)) {
				Log.e("images", "androidesk outJsonData=" + jsonData);
				jsonData = "{'cata': [{'ic': 'http://www.app-vendor.example/push/logo_72x72.png','id': 801,'nm': '\u7eff\u53f6\u5703','url': 'http://partner.service.androidesk.com/PARTNER_ID/img/order?order=date'}]}";
				Log.d("images", "outJsonData=" + jsonData);
				out.print(jsonData);
				out.flush();
			} else {
				Log.d("images", "outJsonData=" + jsonData);
				out.print(jsonData);
				out.flush();
				// Only a real fetch result reaches the cache writer, after the client already has
				// it.
				new AppUpdateCacheWriter(cachePath, jsonData).start();
			}
		}
	}
}
