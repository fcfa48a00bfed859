package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Writes MusicList.jsonContent to its cacheFilePath off the request thread. The fields are read
 * when run executes, and a write failure is only logged, leaving no cache.
 */
final class MusicCacheThread extends Thread {

	private MusicList mandoumiaoimgscachedir;

	MusicCacheThread(MusicList andoumiaoimgscachedir) {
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
