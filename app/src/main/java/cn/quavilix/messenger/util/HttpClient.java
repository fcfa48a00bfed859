/*
 * Sends the body as UTF-8, waiting 5 s to connect and 10 s to read, and collects the whole answer.
 * It returns the answer only when it is a whole number; every other outcome becomes "-1".
 */
package cn.quavilix.messenger.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts to another phone; its callers read the answer as a number. */
public class HttpClient {
	/** The answer's text, or "-1" when the post fails. */
	public static String post(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				answer.write(buffer, 0, n);
			in.close();
			String text = answer.toString("UTF-8").trim();
			// The answer is trimmed before the check. For example, " 12\n" gives "12", while "ok"
			// or an empty answer gives "-1".
			return text.matches("-?[0-9]+") ? text : "-1";
		} catch (Exception e) {
			Log.e("HttpClient", "post " + url + ", e=" + e);
			// Any failure, including a timeout, returns the same "-1" as a non-numeric answer.
			return "-1";
		}
	}
}
