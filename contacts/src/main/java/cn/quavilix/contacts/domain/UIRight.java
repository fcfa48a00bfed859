package cn.quavilix.contacts.domain;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One person of a contact list, serialized with short keys: id, nm (name), ph (first number), ic
 * (photo URL), gp (group), st (starred) and su (star URL). Unset fields stay "-1".
 */
public final class UIRight implements JSONAware {
	public String id = "-1";
	public String name;
	public String phone;
	public String icon = "-1";
	public String group = "-1";
	public String star = "-1";
	public String star_url = "-1";

	private static String pair(String key, String value) {
		return "\"" + key + "\":\"" + JSONObject.escape(value == null ? "-1" : value) + "\"";
	}

	public String toJSONString() {
		return "{" + pair("id", id) + "," + pair("nm", name) + "," + pair("ph", phone) + "," + pair("ic", icon) + ","
				+ pair("gp", group) + "," + pair("st", star) + "," + pair("su", star_url) + "}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
