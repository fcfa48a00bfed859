package cn.quavilix.contacts.domain;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/** One number of the message recipient picker: id, nm (name) and ph (number). */
public final class MessageContact implements JSONAware {
	public String id = "-1";
	public String name = "-1";
	public String phone = "-1";

	public String toJSONString() {
		return "{\"id\":\"" + JSONObject.escape(id) + "\",\"nm\":\"" + JSONObject.escape(name) + "\",\"ph\":\""
				+ JSONObject.escape(phone) + "\"}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
