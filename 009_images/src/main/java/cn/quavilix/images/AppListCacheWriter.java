package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AppListCacheWriter extends Thread {
	private AndroideskAppList list;

	AppListCacheWriter(AndroideskAppList pList) {
		list = pList;
	}

	@Override
	public final void run() {
		try {
			File file = new File(list.cachePath);
			FileUtils.writeStringToFile(file, list.jsonData);
			Log.d("images", "FileCache——OK," + "dir_cache_file_name="
					+ list.cachePath);
			Log.d("images", "FileCache——OK," + "outJsonData="
					+ list.jsonData);
		} catch (IOException e) {
			Log.e("images", "FileCache——Excepton,"
					+ "dir_cache_file_name=" + list.cachePath);
			Log.e("images", "FileCache——Excepton," + "outJsonData="
					+ list.jsonData);
		}
	}
}
