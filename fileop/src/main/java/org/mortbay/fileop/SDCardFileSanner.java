package org.mortbay.fileop;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files of some kinds in a folder of the SD card.
 */
public class SDCardFileSanner {
	/**
	 * The absolute paths of the files under dir (relative to the SD card; null for the whole card)
	 * whose suffix, from the last '.', is one of extensions (".txt"); empty when dir does not exist,
	 * null when it exists but can't be read.
	 */
	public static List<String> sanning(List<String> extensions, String dir) {
		File root = Environment.getExternalStorageDirectory();
		File folder = dir == null ? root : new File(root, dir);
		if (folder.exists() && folder.listFiles() == null)
			return null;
		List<String> found = new ArrayList<String>();
		collect(folder, extensions, found);
		return found;
	}

	private static void collect(File folder, List<String> extensions, List<String> found) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory())
				collect(file, extensions, found);
			else if (name.contains(".") && extensions.contains(name.substring(name.lastIndexOf('.'))))
				found.add(file.getAbsolutePath());
		}
	}
}
