/*
 * Started as its own thread, it saves the dir's jsonData to cachePath using the platform default
 * charset. A failed write is only logged, so the caller never learns of it.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Writes AndroideskImageDir's fetched categories to its day's cache file.
 */
final class ImageDirRefresher extends Thread {
	private AndroideskImageDir dir;

	ImageDirRefresher(AndroideskImageDir pDir) {
		dir = pDir;
	}

	@Override
	public final void run() {
		try {
			FileUtils.writeStringToFile(new File(dir.cachePath), dir.jsonData);
			Log.d("images", "FileCache——OK," + "dir_cache_file_name=" + dir.cachePath);
		} catch (IOException e) {
			Log.e("images", "FileCache——Excepton," + "dir_cache_file_name=" + dir.cachePath);
		}
	}
}
