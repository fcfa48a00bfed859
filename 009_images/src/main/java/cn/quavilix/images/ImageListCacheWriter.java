package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class ImageListCacheWriter extends Thread {
	private AndroideskImageList imageList;

	ImageListCacheWriter(AndroideskImageList pList) {
		imageList = pList;
	}

	@Override
	public final void run() {
		try {
			File file = new File(imageList.cachePath);
			FileUtils.writeStringToFile(file, imageList.jsonData);
			Log.d("images", "FileCache——OK," + "dir_cache_file_name="
					+ imageList.cachePath);
			Log.d("images", "FileCache——OK," + "outJsonData="
					+ imageList.jsonData);
		} catch (IOException e) {
			Log.e("images", "FileCache——Excepton,"
					+ "dir_cache_file_name=" + imageList.cachePath);
			Log.e("images", "FileCache——Excepton," + "outJsonData="
					+ imageList.jsonData);
		}
	}
}
