/*
 * Holds one bookmark in public string fields and serializes it by hand into a flat JSON object of
 * quoted, json-simple-escaped strings; toString returns that same text, so logging an item shows
 * its JSON.
 */
package cn.quavilix.bookmark.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class BookmarkItem implements JSONAware {

	/* 标签ID */
	public String id = "-1";

	/* 标签名 */
	public String title = "-1";

	/* 标签URL */
	public String url = "-1";

	/* 创建标签日期 */
	public String date = "-1";

	@Override
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer();

		sb.append("");
		sb.append("{");

		// Output keys are id, tt, url and dt, in that order, taken from id, title, url and date; a
		// field left unset goes out as "-1".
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

		sb.append("\"url\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(url));
		sb.append("\"");
		sb.append(",");

		sb.append("\"dt\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(date));
		sb.append("\"");

		sb.append("");
		sb.append("}");

		return sb.toString().trim();
	}

	/**
	 * 同 {@link BookmarkItem#toJSONString()}.
	 */
	@Override
	public final String toString() {
		return this.toJSONString();
	}
}
