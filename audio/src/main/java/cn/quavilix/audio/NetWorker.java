/*
 * Fetches a URL with HttpURLConnection and returns the whole body as one string. It returns the
 * sentinel "-1" for an empty URL or for any malformed-URL, connect or read failure, so callers
 * compare the result against "-1".
 */
package cn.quavilix.audio;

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
    public static String fetchContent(String urlString) {
	// TextUtils.isEmpty is true for both null and "", so either one returns "-1" before a URL is
	// built.
	if (TextUtils.isEmpty(urlString)) {
	    return "-1";
	}
	URL url = null;
	try {
	    url = new URL(urlString);
	} catch (MalformedURLException malformedUrlException) {
	    Log.e("NetWorker", "MalformedURLException=" + malformedUrlException);
	    return "-1";
	}
	Log.d("NetWorker", "url=" + url);
	HttpURLConnection connection = null;
	try {
	    connection = (HttpURLConnection) url.openConnection();
	} catch (IOException openException) {
	    Log.e("NetWorker", "IOException=" + openException);
	    return "-1";
	}
	InputStream inputStream = null;
	InputStreamReader inputStreamReader = null;
	BufferedReader bufferedReader = null;
	StringBuffer buffer = new StringBuffer();
	try {
	    // The request is sent here. An IOException from getInputStream or while reading ends in
	    // "-1".
	    inputStream = connection.getInputStream();
	    inputStreamReader = new InputStreamReader(inputStream);
	    bufferedReader = new BufferedReader(inputStreamReader);
	    String line = null;
	    // Non-empty lines are joined with no separator and blank lines are dropped, so a body
	    // "a\n\nb" comes back as "ab".
	    while ((line = bufferedReader.readLine()) != null) {
			if (line.length() != 0)
			    buffer.append(line);
	    }
	} catch (IOException readException) {
	    Log.e("NetWorker", "conn.IOException=" + readException);
	    return "-1";
	}
	return buffer.toString();
    }
}
