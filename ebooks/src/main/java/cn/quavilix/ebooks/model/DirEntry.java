package cn.quavilix.ebooks.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One book folder, serialized with keys id, tt (name), num (count), url (param) and sd_pt (path),
 * as the audio folders are. Unset fields stay "-1".
 */
public final class DirEntry implements JSONAware {
	public String id = "-1";
	public String name = "-1";
	public String count = "-1";
	public String param = "-1";
	public String path = "-1";

	public String toJSONString() {
		return "{\"id\":\"" + JSONObject.escape(id) + "\",\"tt\":\"" + JSONObject.escape(name) + "\",\"num\":\""
				+ JSONObject.escape(count) + "\",\"url\":\"" + JSONObject.escape(param) + "\",\"sd_pt\":\""
				+ JSONObject.escape(path) + "\"}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
