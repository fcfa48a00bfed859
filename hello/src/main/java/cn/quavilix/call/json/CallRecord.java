/*
 * Holds one call-log row, already formatted for display, in public string fields and writes it by
 * hand as a flat JSON object of quoted, json-simple-escaped strings. Fields map to short keys: id
 * to id, number to ph, date to dT, duration to dur, type to tp, icon to ic, name to nm and isNew
 * to iN. As a JSONAware it is written through toJSONString when JSONValue serializes a list of
 * records, and toString gives the same text.
 */
package cn.quavilix.call.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class CallRecord implements JSONAware {

	/* 记录ID */
	public String id = "-1";

	/* 号码 */
	public String number = "-1";

	/* 通话时刻 */
	public String date = "-1";

	/* 通话时长 */
	public String duration = "-1";

	/* 通话类型 */
	public String type = "-1";

	/* 名字 */
	public String name = "";

	/* 是否新 */
	public String isNew = "";

	/* 图标 */
	public String icon = "";

	@Override
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer();

		sb.append("");
		sb.append("{");

		// Keys are written in this fixed order, with a comma after each one except the last, iN.
		sb.append("\"id\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(id));
		sb.append("\"");
		sb.append(",");

		sb.append("\"ph\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(number));
		sb.append("\"");
		sb.append(",");

		sb.append("\"dT\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(date));
		sb.append("\"");
		sb.append(",");

		sb.append("\"dur\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(duration));
		sb.append("\"");
		sb.append(",");

		sb.append("\"tp\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(type));
		sb.append("\"");
		sb.append(",");

		sb.append("\"ic\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(icon));
		sb.append("\"");
		sb.append(",");

		sb.append("\"nm\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(name));
		sb.append("\"");
		sb.append(",");

		sb.append("\"iN\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(isNew));
		sb.append("\"");

		sb.append("");
		sb.append("}");

		return sb.toString().trim();
	}

	/**
	 * 同 {@link CallRecord#toJSONString()}.
	 */
	@Override
	public final String toString() {
		return this.toJSONString();
	}
}
