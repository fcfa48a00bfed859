/*
 * Holds one bookmark as public string fields and writes it by hand as a single JSON object with
 * short keys, every value escaped and quoted. toString returns the same text.
 */
package cn.quavilix.bookmark.data;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class BookmarkItem implements JSONAware{
	/**
	 * Unset fields keep "-1" and are written out as that string. pageName starts empty instead.
	 */
	public String id = "-1";
	public String title = "-1";
	public String count = "-1";
	public String url = "-1";	
	public String pageName = "";	
	
	@Override
	public final String toJSONString()
	{
		  // Keys go out in a fixed order: id, tt, num, pN, url. For example, title A"B is written
		  // as "tt":"A\"B".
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
		  
		  // The count is a string, so it stays quoted: "12" is written as "num":"12", not as a
		  // JSON number.
		  sb.append("\"num\"");
		  sb.append(":") ;
		  sb.append("\""+JSONObject.escape(this.count)+"\"");		
		  sb.append(",");
		   
		  sb.append("\"pN\"");
		  sb.append(":") ;
		  sb.append("\""+JSONObject.escape(this.pageName)+"\"");		
		  sb.append(",");
		  
		  sb.append("\"url\"");
		  sb.append(":") ;
		  sb.append("\""+JSONObject.escape(this.url)+"\"");	  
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
