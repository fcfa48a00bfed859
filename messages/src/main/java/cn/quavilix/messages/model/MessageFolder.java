package cn.quavilix.messages.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One folder or conversation of the message folder list, serialized with short keys: id (index),
 * tt (name), num (count), url (query) and ad (address). Unset text stays "-1".
 */
public final class MessageFolder implements JSONAware {
	public String name = "-1";
	public String query = "-1";
	public String index = "-1";
	public String address = "-1";
	public int count;

	public String toJSONString() {
		return "{\"id\":\"" + JSONObject.escape(index) + "\",\"tt\":\"" + JSONObject.escape(name) + "\",\"num\":\""
				+ count + "\",\"url\":\"" + JSONObject.escape(query) + "\",\"ad\":\"" + JSONObject.escape(address) + "\"}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
