/*
 * Holds a directory entry's id, title, count, url and SD card path as strings. It serializes them
 * by hand into a flat JSON object whose values are all quoted strings.
 */
package cn.quavilix.audio.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class DirEntry implements JSONAware // 一个文件夹实体bean
{
    /**
     * id
     */
    public String id = "-1";
    
    /**
     * title
     */
    public String title = "-1";
    
    /**
     * num
     */
    public String num = "-1";
    
    
    public String url = "-1";

    /**
     * Written under the JSON key "sd_pt".
     */
    public String sdCardPath = "-1";
    
    
    @Override
    public final String toString() {
        return toJSONString();
    }


	@Override
	public final String toJSONString() {
		// Keys are id, tt, num, url and sd_pt in that order. Unset fields come out as "-1".
		final StringBuffer sb = new StringBuffer("");
		sb.append("{");

		sb.append("\"" + "id" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(id) + "\"");
		sb.append(",");

		sb.append("\"" + "tt" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(title) + "\"");
		sb.append(",");

		sb.append("\"" + "num" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(num) + "\"");
		sb.append(",");
		
		sb.append("\"" + "url" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(url) + "\"");
		sb.append(",");
		sb.append("\"" + "sd_pt" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(sdCardPath) + "\"");
		
		sb.append("");
		sb.append("}");
		return sb.toString().trim();
	}

}
