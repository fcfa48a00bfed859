package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Writes RingtonesList.jsonData to RingtonesList.cacheFile. Both are read when run executes, so a
 * later request may already have replaced them.
 */
final class RingtonesCacheThread extends Thread {

	private RingtonesList mandoumiaoimgscachedir;

	RingtonesCacheThread(RingtonesList andoumiaoimgscachedir) {
		this.mandoumiaoimgscachedir = andoumiaoimgscachedir;
	}

	@Override
	public final void run() {
		try {
			FileUtils.writeStringToFile(new File(
					mandoumiaoimgscachedir.cacheFile),
					mandoumiaoimgscachedir.jsonData);
			Log.d("audio", "FileCache——OK,dir_cache_file_name="
					+ mandoumiaoimgscachedir.cacheFile);
			Log.d("audio", "FileCache——OK,outJsonData="
					+ mandoumiaoimgscachedir.jsonData);

		} catch (IOException ex2) {
			Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
					+ mandoumiaoimgscachedir.cacheFile);
			Log.e("audio", "FileCache——Excepton,outJsonData="
					+ mandoumiaoimgscachedir.jsonData);

		}

	}

}
