/*
 * Holds one call-log menu entry in public string fields and writes it by hand as a flat JSON
 * object with keys id, tt, num and url. Each value is a quoted string escaped by json-simple, and
 * toString returns the same text.
 */
package cn.quavilix.call.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class CallCategory implements JSONAware {

	/* 标签ID */
	public String id = "-1";

	/* 标签标题 */
	public String title = "-1";

	/* 各标签下通话数量 */
	public String count = "-1";

	/* 标签URL */
	public String url = "-1";

	@Override
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer();

		sb.append("");
		sb.append("{");

		sb.append("\"id\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(id));
		sb.append("\"");
		sb.append(",");

		sb.append("\"tt\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(title));
		sb.append("\"");
		sb.append(",");

		// The count goes out as a string, so "-1" or an empty count reaches the client as text.
		sb.append("\"num\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(count));
		sb.append("\"");
		sb.append(",");

		sb.append("\"url\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(url));
		sb.append("\"");

		sb.append("");
		sb.append("}");

		return sb.toString().trim();
	}

	/**
	 * 同 {@link CallCategory#toJSONString()}.
	 */
	@Override
	public final String toString() {
		return this.toJSONString();
	}
}
