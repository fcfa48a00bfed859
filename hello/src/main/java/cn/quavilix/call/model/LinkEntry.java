/*
 * Holds one link entry and writes it as a flat JSON object with keys id, tt, num and url, each
 * value an escaped string.
 */
package cn.quavilix.call.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public final class LinkEntry implements JSONAware {
	
	
	/**
	 * Every field defaults to "-1", so an entry with nothing set still serializes all four keys.
	 */
	public String id = "-1";
	
	public String title = "-1";
	
	public String number = "-1";

    public String url = "-1";
	

	@Override
	public String toString() {
		return toJSONString();
	}

	/**
	 * A title of a"b comes out as "tt":"a\"b" after escaping. The url pair closes the object, so
	 * no comma follows it.
	 */
	public String toJSONString() {
		
		StringBuffer sb = new StringBuffer("");
		sb.append("{");
		
		sb.append("\"" + "id" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.id) + "\"");
		sb.append(",");
		
		sb.append("\"" + "tt" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.title) + "\"");
		sb.append(",");
		
		sb.append("\"" + "num" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.number) + "\"");
		sb.append(",");

        sb.append("\"" + "url" + "\"");
        sb.append(":");
        sb.append("\"" + JSONObject.escape(this.url) + "\"");

		sb.append("");
		sb.append("}");

		return sb.toString().trim();
	}

}
