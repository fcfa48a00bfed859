package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Writes a MusicDirList request's content to its cache file off the request thread. A failed
 * write is only logged.
 */
final class MusicDirCacheThread extends Thread {

	private final String cacheFilePath;
	private final String jsonContent;

	MusicDirCacheThread(String cacheFilePath, String jsonContent) {
		this.cacheFilePath = cacheFilePath;
		this.jsonContent = jsonContent;
	}

	@Override
	public final void run() {
		try {
			FileUtils.writeStringToFile(new File(
					cacheFilePath),
					jsonContent);
			Log.d("audio", "FileCache——OK,dir_cache_file_name="
					+ cacheFilePath);
			Log.d("audio", "FileCache——OK,outJsonData="
					+ jsonContent);

		} catch (IOException ex) {
			Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
					+ cacheFilePath);
			Log.e("audio", "FileCache——Excepton,outJsonData="
					+ jsonContent);

		}

	}

}
