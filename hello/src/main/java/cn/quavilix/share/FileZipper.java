/*
 * Writes a file or a whole folder tree into a zip archive. zipDirectory opens the target file and
 * starts the recursive addToZip with an empty entry name. It returns true only when writing and
 * closing finished without an IOException, and false otherwise.
 */
package cn.quavilix.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileZipper {

	/**
	 * A file becomes one entry holding its bytes, named by dirname or by its own name at the top
	 * level. A folder adds a directory entry and then recurses into each child, passing the
	 * child's path relative to the starting folder.
	 */
	private static void addToZip(ZipOutputStream zout, File fin, String dirname)
			throws IOException {
		String entryName = null;
		if (!fin.isDirectory()) {
			entryName = dirname.length() == 0 ? fin.getName() : dirname;
			ZipEntry zentry = new ZipEntry(entryName);
			zout.putNextEntry(zentry);
			FileInputStream in = new FileInputStream(fin);
			byte[] buff = new byte[2048];
			int len;
			while ((len = in.read(buff, 0, buff.length)) != -1) {
				zout.write(buff, 0, len);
			}
			in.close();
		} else {
			File[] files = fin.listFiles();
			// Entry names end with the separator for folders. For a root holding a/b.txt, this
			// writes an entry that is just the separator, then "a/", then "a/b.txt".
			zout.putNextEntry(new ZipEntry(dirname + File.separator));
			dirname = dirname.length() == 0 ? "" : dirname + File.separator;
			for (int i = 0; i < files.length; i++) {
				addToZip(zout, files[i], dirname + files[i].getName());
			}
		}
	}

	public static boolean zipDirectory(File file, String toFile) {
		boolean res = false;
		try {

			ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(
					toFile));
			addToZip(zout, file, "");
			zout.flush();
			zout.close();
			res = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return res;
	}

}
