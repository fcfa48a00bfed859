/*
 * Holds a title, URL and count for a page, and offers a static helper that downloads a URL's body
 * as one string over HttpURLConnection. fetchContent runs three steps: parse the URL, open the
 * connection, then read the stream line by line. It returns "-1" as soon as any step fails, so
 * callers test for that marker instead of catching exceptions.
 */
package cn.quavilix.bookmark.data;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpFetcher {
	
    public String title;
    public String url;
    public int count;
    
	public HttpFetcher(String ttl, String url, int i)
	{
		super();
		this.title = "-1";
		this.url = "-1";
		this.count = 0;
		this.title=ttl;
		this.url=url;
		this.count=i;
	}
	
	public HttpFetcher()
	{
		super();
	}
	
	public static String fetchContent(String url) {
		String jsonstr = "-1";		

		// A null or empty URL returns the marker at once, without logging.
		if (TextUtils.isEmpty(url)) {
			return jsonstr;
		}

		// 1.链接获取请求路径实例
		URL urlObj;

		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			// 输出错误日志
			Log.e("NetWorker", "MalformedURLException=" + e);

			return jsonstr;
		}
		// 输出连接url信息
		Log.d("NetWorker", "url=" + urlObj);

		// 2.建立http连接实例
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) urlObj.openConnection();
		} catch (IOException e) {
			// 输出异常描述信息
			Log.e("NetWorker", "IOException=" + e);

			return jsonstr;
		}

		// 3.建立输入流，输入网页数据
		InputStream instr = null;
		InputStreamReader inputstr = null;
		BufferedReader bfrd = null;
		StringBuffer sbf = new StringBuffer();
		try {
			// The request is sent here. A non-success response is treated as an IOException.
			instr = conn.getInputStream();
			// No charset is given, so the body is decoded with the platform default.
			inputstr = new InputStreamReader(instr);
			bfrd = new BufferedReader(inputstr);

			String line;
			while ((line = bfrd.readLine()) != null) {

				// Line breaks are dropped and blank lines skipped, so a body "{\n\n}" comes back
				// as "{}".
				if (line.length() != 0) {
					// 拼接返回的内容
					sbf.append(line);
				}
			}

			jsonstr = sbf.toString();

		} catch (IOException e) {
			// 输出异常
			Log.e("NetWorker", "conn.IOException=" + e);

			// Lines read before the failure are thrown away, and the caller gets "-1".
			return jsonstr;
		}
		return jsonstr;
	}
}
