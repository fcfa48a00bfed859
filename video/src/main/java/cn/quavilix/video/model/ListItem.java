package cn.quavilix.video.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One video folder, serialized with keys id, tt, num, url, sd_pt as the audio folders are. Every
 * value is a quoted string, and unset fields stay "-1".
 */
public final class ListItem implements JSONAware {
	public String id = "-1";
	public String name = "-1";
	public String count = "-1";
	public String query = "-1";
	public String path = "-1";

	@Override
	public final String toString() {
		return toJSONString();
	}

	@Override
	public final String toJSONString() {
		return "{\"id\":\"" + JSONObject.escape(id) + "\",\"tt\":\"" + JSONObject.escape(name) + "\",\"num\":\""
				+ JSONObject.escape(count) + "\",\"url\":\"" + JSONObject.escape(query) + "\",\"sd_pt\":\""
				+ JSONObject.escape(path) + "\"}";
	}
}
