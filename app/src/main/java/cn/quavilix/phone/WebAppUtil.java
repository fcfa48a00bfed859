package cn.quavilix.phone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.util.IO;

/**
 * Installs a bundled web app by unpacking its WAR into the webapps dir, where the deployer finds it
 * by folder name ("root" is "/").
 */
class WebAppUtil {
	/**
	 * Unpacks war into webappsDir/webappName. A null stream installs nothing. The context path
	 * follows from the folder name, and no context xml is written.
	 */
	static void install(InputStream war, String contextPath, File webappsDir, String webappName,
			boolean createContextXml) {
		if (war == null)
			return;
		File webappDir = new File(webappsDir, webappName);
		try {
			ZipInputStream zip = new ZipInputStream(war);
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(webappDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					IO.copy(zip, out);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			android.util.Log.e("splash", "Error installing " + webappName, e);
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		file.delete();
	}
}
