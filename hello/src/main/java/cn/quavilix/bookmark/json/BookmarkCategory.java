/*
 * Holds one bookmark category in public string fields and writes it by hand as a flat JSON object.
 * Every value is a quoted string escaped with json-simple, so a client receives each value, the
 * count included, as text.
 */
package cn.quavilix.bookmark.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class BookmarkCategory implements JSONAware {

	/* 标签ID */
	public String id = "-1";

	/* 标签标题 */
	public String title = "-1";

	/* 标签标题包含的标签数 */
	public String count = "-1";

	/* 标签URL */
	public String url = "-1";

	/* 页面名 */
	public String pageName = "";

	@Override
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer();

		sb.append("");
		sb.append("{");

		// Keys go out in the order id, tt, num, pN, url, which is not the field order; url comes
		// last, so only it has no trailing comma.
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

		sb.append("\"num\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(count));
		sb.append("\"");
		sb.append(",");

		sb.append("\"pN\"");
		sb.append(":");
		sb.append("\"");
		sb.append(JSONObject.escape(pageName));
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
	 * 同 {@link BookmarkCategory#toJSONString()}.
	 */
	@Override
	public final String toString() {
		return this.toJSONString();
	}
}
