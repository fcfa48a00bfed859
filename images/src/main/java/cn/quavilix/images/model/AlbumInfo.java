package cn.quavilix.images.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One photo album, serialized with keys id, tt (name), num (count), url (listType) and sd_pt
 * (path), as the audio folders are. Unset fields stay "-1".
 */
public final class AlbumInfo implements JSONAware {
	public String id = "-1";
	public String name = "-1";
	public String count = "-1";
	public String listType = "-1";
	public String path = "-1";

	public String toJSONString() {
		return "{\"id\":\"" + JSONObject.escape(id) + "\",\"tt\":\"" + JSONObject.escape(name) + "\",\"num\":\""
				+ JSONObject.escape(count) + "\",\"url\":\"" + JSONObject.escape(listType) + "\",\"sd_pt\":\""
				+ JSONObject.escape(path) + "\"}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
