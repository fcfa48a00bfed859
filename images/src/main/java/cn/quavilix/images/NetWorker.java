/*
 * Fetches a URL with a plain HTTP GET and returns the body as one string; an empty or malformed
 * URL, a failed connection and a failed read all yield the text "-1" instead of an exception.
 */
package cn.quavilix.images;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class NetWorker {
	public static String fetch(String url) {
		String outJsonData = "{}";
		// Both null and "" count as empty here.
		if (TextUtils.isEmpty(url))
			return "-1";
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			Log.e("NetWorker", "MalformedURLException=" + e);
			return "-1";
		}
		Log.d("NetWorker", "url=" + u);

		HttpURLConnection conn;

		try {
			conn = (HttpURLConnection) u.openConnection();
		} catch (IOException e) {
			Log.e("NetWorker", "IOException=" + e);
			return "-1";
		}

		StringBuffer bu = new StringBuffer();
		try {
			InputStream in = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);
			String r = null;
			// Line breaks are dropped and blank lines skipped, so a body of "{", a blank line and
			// "}" comes back as "{}".
			while ((r = br.readLine()) != null) {
				if (r.length() != 0)
					bu.append(r);
			}
			outJsonData = bu.toString();
		} catch (IOException e) {
			Log.e("NetWorker", "conn.IOException=" + e);
			return "-1";
		}
		return outJsonData;
	}
}
