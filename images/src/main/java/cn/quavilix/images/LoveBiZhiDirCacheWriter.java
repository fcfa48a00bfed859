/*
 * Stores a path and a result string, and on run writes the string to that path with commons-io on
 * its own thread, logging the outcome.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class LoveBiZhiDirCacheWriter extends Thread {
	private final String cachePath;
	private final String result;

	LoveBiZhiDirCacheWriter(String cachePath, String result) {
		this.cachePath = cachePath;
		this.result = result;
	}

	@Override
	public final void run() {
		// A failed write is logged but not rethrown, so whoever started the thread cannot tell
		// that it failed.
		try {
			File file = new File(cachePath);
			FileUtils.writeStringToFile(file, result);
			Log.d("images", "FileCache——OK," + "dir_cache_file_name="
					+ cachePath);
			Log.d("images", "FileCache——OK," + "outJsonData="
					+ result);
		} catch (IOException e) {
			Log.e("images", "FileCache——Excepton,"
					+ "dir_cache_file_name=" + cachePath);
			Log.e("images", "FileCache——Excepton," + "outJsonData="
					+ result);
		}
	}
}
