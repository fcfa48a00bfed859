/*
 * Fetches a URL's body as one string through HttpURLConnection. An empty or malformed URL and I/O
 * errors while opening or reading all come back as the text "-1" instead of an exception, so
 * callers must compare the result with "-1".
 */
package cn.quavilix.bookmark.json;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用 HttpURLConnection 读取 URL 的内容，出错时返回 "-1"。
 */
public class NetWorker {

	/**
	 * These fields are only stored by the constructor; fetch is static and reads none of them.
	 */
	public String url;
	public String label;
	public int code;

	public NetWorker(String url, String label, int code) {
		this.url = url;
		this.label = label;
		this.code = code;
	}

	public NetWorker() {
	}

	public static String fetch(String p_url) {
		String strResult = "-1";

		// An empty or null URL skips the request and falls through to return the initial "-1".
		if (TextUtils.isEmpty(p_url)) {
		} else {
			URL url;
			try {
				url = new URL(p_url);
			} catch (MalformedURLException e) {
				Log.e("NetWorker", "MalformedURLException=" + e);
				return "-1";
			}

			Log.d("NetWorker", "url=" + url);
			HttpURLConnection conn;
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				Log.e("NetWorker", "IOException=" + e);
				return "-1";
			}
			/* 读取服务器返回的数据。 */
			StringBuffer buffer = new StringBuffer();
			try {
				InputStream is = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				// readLine drops line terminators and empty lines are skipped, so lines are joined
				// with no separator: a body of "a", a blank line and "b" yields "ab".
				while ((line = br.readLine()) != null) {
					if (line.length() != 0) {
						buffer.append(line);
					}
				}
				strResult = buffer.toString();
			} catch (IOException e) {
				Log.e("NetWorker", "conn.IOException=" + e);
				return "-1";
			}
		}

		return strResult;
	}
}
