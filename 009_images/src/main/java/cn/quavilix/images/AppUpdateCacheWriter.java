package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AppUpdateCacheWriter extends Thread {
	private AndroideskAppNewUpdate update;

	AppUpdateCacheWriter(AndroideskAppNewUpdate pUpdate) {
		update = pUpdate;
	}

	@Override
	public final void run() {
		try {
			File file = new File(update.cachePath);
			FileUtils.writeStringToFile(file, update.jsonData);
			Log.d("images", "FileCache——OK," + "dir_cache_file_name="
					+ update.cachePath);
			Log.d("images", "FileCache——OK," + "outJsonData="
					+ update.jsonData);
		} catch (IOException e) {
			Log.e("images", "FileCache——Excepton,"
					+ "dir_cache_file_name=" + update.cachePath);
			Log.e("images", "FileCache——Excepton," + "outJsonData="
					+ update.jsonData);
		}
	}
}
