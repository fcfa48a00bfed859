/*
 * Runs a single file write on its own thread, so the starter returns at once; both values are
 * fixed at construction and start() performs the write.
 */
package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Writes a RingtonesList request's content to its cache file, with the values that request gave
 * at construction.
 */
final class RingtonesCacheThread extends Thread {

	private final String cacheFile;
	private final String jsonData;

	RingtonesCacheThread(String cacheFile, String jsonData) {
		this.cacheFile = cacheFile;
		this.jsonData = jsonData;
	}

	@Override
	public final void run() {
		try {
			// Overwrites any existing file, creating missing parent directories, using the
			// platform default charset.
			FileUtils.writeStringToFile(new File(
					cacheFile),
					jsonData);
			Log.d("audio", "FileCache——OK,dir_cache_file_name="
					+ cacheFile);
			Log.d("audio", "FileCache——OK,outJsonData="
					+ jsonData);

		} catch (IOException ex) {
			// The IOException itself is not logged, and run ends normally.
			Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
					+ cacheFile);
			Log.e("audio", "FileCache——Excepton,outJsonData="
					+ jsonData);

		}

	}

}
