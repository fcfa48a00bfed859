package cn.quavilix.messages.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One message of a message list, serialized with short keys: id, nm (contact name), tp (type), ic
 * (icon), ph (number), rm (remark), dT (date), bd (body) and rd (read). Unset fields stay "-1".
 */
public final class MessageEntry implements JSONAware {
	public String id = "-1";
	public String contactName = "-1";
	public String type = "-1";
	public String icon = "-1";
	public String number = "-1";
	public String remark = "-1";
	public String date = "-1";
	public String body = "-1";
	public String read = "-1";

	private static String pair(String key, String value) {
		return "\"" + key + "\":\"" + JSONObject.escape(value == null ? "-1" : value) + "\"";
	}

	public String toJSONString() {
		return "{" + pair("id", id) + "," + pair("nm", contactName) + "," + pair("tp", type) + "," + pair("ic", icon) + ","
				+ pair("ph", number) + "," + pair("rm", remark) + "," + pair("dT", date) + "," + pair("bd", body) + ","
				+ pair("rd", read) + "}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
