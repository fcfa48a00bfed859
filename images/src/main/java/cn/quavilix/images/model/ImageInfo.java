package cn.quavilix.images.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One image, serialized with short keys as the audio tracks are: id, tt (title), mt (MIME type),
 * sz (size), dT (date), mid (media id) and url (path). Unset fields stay "-1".
 */
public final class ImageInfo implements JSONAware {
	public String id = "-1";
	public String title = "-1";
	public String mimeType = "-1";
	public String size = "-1";
	public String date = "-1";
	public String mediaId = "-1";
	public String path = "-1";

	private static String pair(String key, String value) {
		return "\"" + key + "\":\"" + JSONObject.escape(value == null ? "-1" : value) + "\"";
	}

	public String toJSONString() {
		return "{" + pair("id", id) + "," + pair("tt", title) + "," + pair("mt", mimeType) + "," + pair("sz", size) + ","
				+ pair("dT", date) + "," + pair("mid", mediaId) + "," + pair("url", path) + "}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
