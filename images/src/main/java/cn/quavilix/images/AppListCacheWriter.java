/*
 * Writes one JSON string to one file on a background thread: the constructor stores the path and
 * data, and run() saves them with commons-io, replacing any earlier content.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AppListCacheWriter extends Thread {
	private final String cachePath;
	private final String jsonData;

	AppListCacheWriter(String cachePath, String jsonData) {
		this.cachePath = cachePath;
		this.jsonData = jsonData;
	}

	@Override
	public final void run() {
		// An IOException is caught and only logged, so the thread ends quietly and callers get no
		// failure signal.
		try {
			File file = new File(cachePath);
			FileUtils.writeStringToFile(file, jsonData);
			Log.d("images", "FileCache——OK," + "dir_cache_file_name="
					+ cachePath);
			Log.d("images", "FileCache——OK," + "outJsonData="
					+ jsonData);
		} catch (IOException e) {
			Log.e("images", "FileCache——Excepton,"
					+ "dir_cache_file_name=" + cachePath);
			Log.e("images", "FileCache——Excepton," + "outJsonData="
					+ jsonData);
		}
	}
}
