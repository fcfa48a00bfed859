package cn.quavilix.ebooks.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One book, serialized with short keys as the audio tracks are: id, tt (name), sz (size), mt
 * (type), ic (icon), dT (date) and url (path). Unset fields stay "-1".
 */
public final class BookEntry implements JSONAware {
	public String id = "-1";
	public String name = "-1";
	public String size = "-1";
	public String type = "-1";
	public String icon = "-1";
	public String date = "-1";
	public String path = "-1";

	private static String pair(String key, String value) {
		return "\"" + key + "\":\"" + JSONObject.escape(value) + "\"";
	}

	public String toJSONString() {
		return "{" + pair("id", id) + "," + pair("tt", name) + "," + pair("sz", size) + "," + pair("mt", type) + ","
				+ pair("ic", icon) + "," + pair("dT", date) + "," + pair("url", path) + "}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
