package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class LoveBiZhiDirCacheWriter extends Thread {
	private LoveBiZhiDir dir;

	LoveBiZhiDirCacheWriter(LoveBiZhiDir pDir) {
		dir = pDir;
	}

	@Override
	public final void run() {
		try {
			File file = new File(dir.cachePath);
			FileUtils.writeStringToFile(file, dir.result);
			Log.d("images", "FileCache——OK," + "dir_cache_file_name="
					+ dir.cachePath);
			Log.d("images", "FileCache——OK," + "outJsonData="
					+ dir.result);
		} catch (IOException e) {
			Log.e("images", "FileCache——Excepton,"
					+ "dir_cache_file_name=" + dir.cachePath);
			Log.e("images", "FileCache——Excepton," + "outJsonData="
					+ dir.result);
		}
	}
}
