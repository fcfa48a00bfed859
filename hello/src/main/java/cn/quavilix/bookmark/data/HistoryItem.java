/*
 * Holds one history entry as four string fields and writes it by hand as a JSON object with keys
 * id, tt, url and dt, each value escaped and quoted. toString gives the same text.
 */
package cn.quavilix.bookmark.data;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class HistoryItem implements JSONAware{
	/**
	 * Any field left unset is written as the string "-1".
	 */
	public String id = "-1";
	public String title = "-1";
	public String url = "-1";
	public String date = "-1";
	
	@Override
	public final String toJSONString()
	{
		 StringBuffer sb = new StringBuffer("");
	      
		  sb.append("{");
		  
		  sb.append("\"id\"");
		  sb.append(":") ;
		  sb.append("\""+JSONObject.escape(this.id)+"\"");
			
		  sb.append(",");
		  
		  sb.append("\"tt\"");
		  sb.append(":") ;
		  sb.append("\""+JSONObject.escape(this.title)+"\"");
		  sb.append(",");
		   
		  sb.append("\"url\"");
		  sb.append(":") ;
		  sb.append("\""+JSONObject.escape(this.url)+"\"");	
		  sb.append(",");
		  
		  // The date is copied as stored text, not parsed or reformatted.
		  sb.append("\"dt\"");
		  sb.append(":") ;
		  sb.append("\""+JSONObject.escape(this.date)+"\"");		
		  sb.append("");	     
	      sb.append("}");
		  
		  return sb.toString().trim();
	}
	
	@Override
	public final  String toString() 
	{ 
		return toJSONString();
	}
}
