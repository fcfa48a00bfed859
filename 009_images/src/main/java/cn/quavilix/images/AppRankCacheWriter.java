package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AppRankCacheWriter extends Thread {
	private AndroideskAppRank rank;

	AppRankCacheWriter(AndroideskAppRank pRank) {
		rank = pRank;
	}

	@Override
	public final void run() {
		try {
			File file = new File(rank.cachePath);
			FileUtils.writeStringToFile(file, rank.jsonData);
			Log.d("images", "FileCache——OK," + "dir_cache_file_name="
					+ rank.cachePath);
			Log.d("images", "FileCache——OK," + "outJsonData="
					+ rank.jsonData);
		} catch (IOException e) {
			Log.e("images", "FileCache——Excepton,"
					+ "dir_cache_file_name=" + rank.cachePath);
			Log.e("images", "FileCache——Excepton," + "outJsonData="
					+ rank.jsonData);
		}
	}
}
