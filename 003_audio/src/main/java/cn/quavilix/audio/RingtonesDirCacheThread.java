package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Writes RingtonesDirList.jsonContent to its cacheFilePath in the background. The fields are read
 * when run executes, and an IOException is only logged, so nothing is cached.
 */
final class RingtonesDirCacheThread extends Thread {

	private RingtonesDirList mandoumiaoimgscachedir;

	RingtonesDirCacheThread(RingtonesDirList andoumiaoimgscachedir) {
		this.mandoumiaoimgscachedir = andoumiaoimgscachedir;
	}

	@Override
	public final void run() {
		try {
			FileUtils.writeStringToFile(new File(
					mandoumiaoimgscachedir.cacheFilePath),
					mandoumiaoimgscachedir.jsonContent);
			Log.d("audio", "FileCache——OK,dir_cache_file_name="
					+ mandoumiaoimgscachedir.cacheFilePath);
			Log.d("audio", "FileCache——OK,outJsonData="
					+ mandoumiaoimgscachedir.jsonContent);

		} catch (IOException ex2) {
			Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
					+ mandoumiaoimgscachedir.cacheFilePath);
			Log.e("audio", "FileCache——Excepton,outJsonData="
					+ mandoumiaoimgscachedir.jsonContent);

		}

	}

}
