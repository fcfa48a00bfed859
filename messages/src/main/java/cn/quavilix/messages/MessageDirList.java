/*
 * Answers with the folder list the web client shows, as JSON under the key cata. The list holds a
 * folder-mode header, four folders with message counts, a conversation-mode header, then up to
 * eight recent correspondents grouped by the last 11 characters of their address. Each entry
 * carries a name, a count, the query string that MessageList parses, and a running index. POST is
 * answered like GET.
 */
package cn.quavilix.messages;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.messages.model.MessageFolder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class MessageDirList extends BaseServlet{
	private static final long serialVersionUID = 1L;
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8"); 
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
			
		PrintWriter out = null;
		out = resp.getWriter();
		
		String rf = req.getParameter("rf");
		
		List<Object> mata = new ArrayList<Object>();
		
		MessageFolder folder = new MessageFolder();
		folder.name = "文件夹模式";
		folder.query = "-#-#-";
		int i=0;
		// i numbers entries in the order they are added: header 0, folders 1 to 4, the second
		// header 5, and correspondents from 6.
		folder.index = "" + i;
		mata.add(folder);
		
		folder =  new MessageFolder();
		folder.name = "未读短信";
		folder.count = countMessages("unread");
		folder.query = "listtype=folder&value=unread";
		folder.index = "" + (++i);
		mata.add(folder);
		
		
		
		folder =  new MessageFolder();
		folder.name = "收件箱";
		folder.count = countMessages("inbox");
		folder.query = "listtype=folder&value=inbox";
		folder.index = "" + (++i);
		mata.add(folder);
		
		folder =  new MessageFolder();
		folder.name = "已发送";
		folder.count = countMessages("sent");
		folder.query =  "listtype=folder&value=sent";
		folder.index = "" + (++i);
		mata.add(folder);
		
		
		folder =  new MessageFolder();
		folder.name = "全部短信";
		folder.count = countMessages("all");
		folder.query =  "listtype=folder&value=all";
		folder.index = "" + (++i);
		mata.add(folder);
		
		
		
		
		
		MessageFolder contactEntry;
		folder = new MessageFolder();
		folder.name = "会话模式(最近8个)";
		folder.query= "-#-#-";
		folder.index = "" + (++i);
		folder.count = 0;
		mata.add(folder);
		
		// The selection text closes a parenthesis and opens another around a GROUP BY on the last
		// 11 characters of the address, so num counts messages per trailing number. The sort order
		// adds LIMIT 0, 8.
		Cursor cur = contentResolver.query(smsUri, 
				new String[]{ "substr(address,-11,20) , count(_id) as num " },
				"type<3 ) group by ( substr(address,-11,20) ",
				null,
				"date desc limit 0, 8 ");
		if( cur != null ){
			while(cur.moveToNext()) {
				String address = cur.getString(0);
				if(TextUtils.isEmpty(address))
					continue;
				// Groups whose key is not phone-number text are dropped, so fewer than eight
				// entries can follow.
				if( !isPhoneNumber(address) ){
					continue;
				}
				int num = cur.getInt(1);
				Log.d("messages", "-------address=" + address + ",num=" + num );
				contactEntry = new MessageFolder();
				String oneContact = getContactName(address);
				if(TextUtils.isEmpty(oneContact))
					oneContact = address.trim();
				contactEntry.name = oneContact;
				contactEntry.count =  num;
				// The value is the 11-character key, which MessageList's contact mode matches as a
				// substring of the full address.
				contactEntry.query = "listtype=contact&value=" + address;
				contactEntry.address = address;
				contactEntry.index = "" + (++i);
				mata.add(contactEntry);
			}
			try {
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
				
		String strOut = "{\"cata\":" + JSONValue.toJSONString(mata)+"}";
		out.print(strOut);
		out.flush();
	}
	
	
	
	
}
