package cn.quavilix.file.domain;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One file or folder of a DirList answer. The keys are short names: "tt" the name, "path" the
 * absolute path, "size" the size in bytes, "dt" the last change, "dir" 1 for a folder and 0 for a
 * file.
 */
public final class FileJson implements JSONAware {
	public String id = "-1";
	public String name = "-1";
	public String path = "-1";
	public String size = "-1";
	public String date = "-1";
	public String dir = "-1";

	public static FileJson fromFile(File file) {
		FileJson json = new FileJson();
		json.name = file.getName();
		json.path = file.getAbsolutePath();
		json.size = file.isDirectory() ? "0" : String.valueOf(file.length());
		json.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(file.lastModified());
		json.dir = file.isDirectory() ? "1" : "0";
		return json;
	}

	private static String pair(String key, String value) {
		return "\"" + key + "\":\"" + JSONObject.escape(value) + "\"";
	}

	@Override
	public String toJSONString() {
		return "{" + pair("id", id) + "," + pair("tt", name) + "," + pair("path", path) + ","
				+ pair("size", size) + "," + pair("dt", date) + "," + pair("dir", dir) + "}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
