/*
 * Turns one call-log entry into a compact JSON object, built by hand, with each field written as a
 * quoted, escaped string under a short key. toString hands off to toJSONString, so string
 * concatenation and json-simple containers that call toJSONString on JSONAware values get the same
 * text.
 */
package cn.quavilix.call.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public final class CallRecord implements JSONAware {
	
	//索引id
	public String id = "-1";
	
	//联系人号码
	public String phone = "-1";
	
	//通话时间
	public String dateTime = "-1";
	
	//通话时长
	public String duration = "-1";
	
	//通话类型
	public String type = "-1";
		
	//联系人名
	public String name = "";
	
	//号码归属地
	public String infoName = "";
	
	//图标
	public String icon = "";
	
	

	@Override
	public String toString() {
		return toJSONString();
	}

	/**
	 * Keys come out in a fixed order: id, ph, dT, dur, tp, ic, nm, iN. Each value goes through
	 * JSONObject.escape, so quotes or backslashes inside it cannot break the object. Values stay
	 * strings, so id "5" gives "id":"5" and not a number. A comma follows every pair except the
	 * last, so a new field needs a comma added before it.
	 */
	public String toJSONString() {
		
		StringBuffer sb = new StringBuffer("");
		sb.append("{");
		
		sb.append("\"" + "id" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.id) + "\"");
		sb.append(",");
		
		sb.append("\"" + "ph" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.phone) + "\"");
		sb.append(",");
		
		sb.append("\"" + "dT" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.dateTime) + "\"");
		sb.append(",");
		
		
		sb.append("\"" + "dur" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.duration) + "\"");
		sb.append(",");
		
		sb.append("\"" + "tp" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.type) + "\"");
		sb.append(",");
		
		sb.append("\"" + "ic" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.icon) + "\"");
		sb.append(",");
		
		
		sb.append("\"" + "nm" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.name) + "\"");
		sb.append(",");
		
		sb.append("\"" + "iN" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.infoName) + "\"");
		

		sb.append("");
		sb.append("}");

		return sb.toString().trim();
	}

}
