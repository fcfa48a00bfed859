/*
 * Writes a file or a whole directory tree into a zip archive at the given path. zip opens the
 * output, and addEntry walks the tree recursively, naming entries relative to the top directory. A
 * directory "docs" holding a.txt and sub/b.txt gives the entries a.txt, sub/ and sub/b.txt, plus a
 * bare separator entry for the top directory itself. zip returns false when any IOException
 * occurs.
 */
package cn.quavilix.sdcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileZipper {
	private static void addEntry(ZipOutputStream out, File file, String path) throws IOException {
		if (!file.isDirectory()) {
			// Only a top-level file arrives with an empty path, and it takes its own name.
			ZipEntry entry = new ZipEntry(path.length() == 0 ? file.getName() : path);
			out.putNextEntry(entry);

			FileInputStream in = new FileInputStream(file);

			byte[] buffer = new byte[2048];
			int length = 0;
			// The file is copied in chunks of at most 2048 bytes until read returns -1.
			while ((length = in.read(buffer, 0, 2048)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
		} else {
			File[] files = file.listFiles();
			ZipEntry entry = new ZipEntry(path + File.separator);
			out.putNextEntry(entry);

			// An empty prefix keeps children of the top directory free of a leading separator.
			String prefix = path.length() == 0 ? "" : path + File.separator;
			for(int i=0; i< files.length; i++){
				addEntry(out, files[i], prefix + files[i].getName());
			}
		}
	}

	public static boolean zip(File file, String path) {
		boolean success = false;
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path));
			addEntry(out, file, "");
			out.flush();
			out.close();
			success = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return success;
	}
}
