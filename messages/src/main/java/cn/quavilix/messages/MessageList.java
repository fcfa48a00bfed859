/*
 * Serves up to 50 messages per request as JSON under the key mata, chosen by listtype and value:
 * search matches body text, contact matches an address, and folder takes unread, all, inbox or
 * sent. Each row becomes a MessageEntry with the contact name, the last 11 characters of the
 * number, an icon by type and a formatted date. After a contact page is written, that contact's
 * messages are marked read. Any other listtype or folder value answers an empty mata array, and
 * POST is handled like GET.
 */
package cn.quavilix.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.messages.model.MessageEntry;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class MessageList extends BaseServlet{
	private static final long serialVersionUID = 1L;
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8"); 
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		
		PrintWriter out = resp.getWriter();
		
//		listtype=contact&value=[phone number]
//		listtype=folder&value=unread--inbox--sent--all
		String listType = req.getParameter("listtype");
		String value = req.getParameter("value");
		String rf = req.getParameter("rf");
		String st = req.getParameter("st");
		if(TextUtils.isEmpty(st))
			st = "0";
		
		// st is a page index and the sort order doubles as a LIMIT, so st=2 gives date desc limit
		// 100,50, which is messages 101 to 150 newest first. A non-numeric st throws
		// NumberFormatException.
		int  intTimes = Integer.parseInt(st);
		String ORDER_BY = "date desc limit " + ( intTimes * 50 ) + ",50";
		String ORDER_BY_DESC = "date desc limit " + ( intTimes * 50 ) + ",50";
		
		Log.d("messages", "listtype="+listType +",value="+ value + ",rf="+ rf 
				+",st="+ st	 + ",ORDER_BY=" + ORDER_BY);
		Log.d("messages", "listtype="+listType +",value="+ value + ",rf="+ rf 
				+",st="+ st	 + ",ORDER_BY_DESC=" + ORDER_BY_DESC);
		if( !"contact".equalsIgnoreCase(listType)
				&& !"folder".equalsIgnoreCase(listType)
				&& !"search".equalsIgnoreCase(listType) ){
			Log.e("messages", "listType is not in(contact/folder),it is :" + listType);
			out.print(emptyResponse);
			return ;
		}
		if( "search".equalsIgnoreCase(listType) ){
			//search模式，即全部在搜索，不区分收件、发件和联系人
			Log.d("messages", "---here is search---");
			// quotes are doubled so the value stays inside the SQL literal
			String selection = "body like '%" + String.valueOf(value).replace("'", "''")  + "%'";
			List<Object> mata = new ArrayList<Object>();
			Cursor cur = contentResolver.query(smsUri, messageColumns, selection, null, ORDER_BY_DESC);
			while( cur.moveToNext() ){
				if( cur.isNull(0) )
					continue;
				MessageEntry row = new MessageEntry();
				String str_thread_id = cur.getString(1);
				String str_address = cur.getString(2);
				// Search keeps rows whatever their address text. An empty address falls back to
				// the thread's address.
				if( TextUtils.isEmpty(str_address) ){
					str_address = getThreadAddress(str_thread_id);
				}
				String str_contact = getContactName(str_address);
				row.id = cur.getString(0);
				row.contactName = str_contact;
				row.type = cur.getString(6);
				// Type 1 and type 2 get different icons; any other type leaves icon unset.
				int iType = cur.getInt(6);
				String str_short_numer = lastElevenDigits(str_address);
				//发送和接收
				if( iType == 1 ){
					row.icon = "ct_df_ic_me.png";
				}
				if( iType == 2){
					row.icon = "ic_df_ms.png";
				}
				row.number = str_short_numer;
				row.remark = "";
				row.date = formatDate(cur.getLong(4));
				row.body  = cur.getString(5);
				row.read = cur.getString(7);
				mata.add(row);
			}
			cur.close();
			String mataJSON = "{\"mata\":"+JSONValue.toJSONString(mata)+"}";
			out.print(mataJSON);
			out.flush();
			return ;
		}
		//最普通的，按文件夹、联系人来选择消息
		List<Object> mata = new ArrayList<Object>();
		Cursor cur = null;
		if( "contact".equalsIgnoreCase(listType) ){
			// This check is all that limits value before it enters the LIKE pattern: only digits,
			// +, parentheses, dashes, spaces and dots pass.
			if(!isPhoneNumber(value)){
				Log.e("messages", "listType is ------ contact ----- ,but the value is not a phoneNumber,it is :" + value);
				out.print("{\"mata\":[]}");
				return ;
			}
			// This is a substring match, so 12345678901 also finds +8612345678901.
			String selection = "address like '%" + value + "%'";
			cur = contentResolver.query(smsUri, messageColumns, selection, null, ORDER_BY);
		}else{
			if(! ( "all".equalsIgnoreCase(value) || "unread".equalsIgnoreCase(value)
					|| "inbox".equalsIgnoreCase(value) || "sent".equalsIgnoreCase(value))){
				Log.e("messages", "listType is ------ folder ----- ,but the  value is not in (all、unread、inbox、sent),it is :" + value);
				out.print(emptyResponse);
				return ;
			}
			
			
			if("unread".equalsIgnoreCase(value)){
				cur = contentResolver.query(smsUri, messageColumns, "read=0", null, ORDER_BY_DESC);
			}
			else if("all".equalsIgnoreCase(value) ){
				cur = contentResolver.query(smsUri, messageColumns, "type in (1,2)", null, ORDER_BY_DESC);
			}
			else if( !TextUtils.isEmpty(value) ){
				Uri folderUri = Uri.withAppendedPath(MessageList.smsUri, value);
				cur = contentResolver.query(folderUri, messageColumns , null, null, ORDER_BY_DESC);
			}
		}
		if( cur != null ){
			while( cur.moveToNext() ){
				MessageEntry row = new MessageEntry();
				// Rows with empty or non-phone addresses are dropped after the LIMIT has applied.
				// A page can therefore hold fewer than 50 entries while later pages still exist.
				String str_address = cur.getString(2);
				if( TextUtils.isEmpty(str_address)){
					continue;
				}
				if (!isPhoneNumber(str_address)) {
					continue;
				}
				String str_contact = getContactName(str_address);
				
				row.id = cur.getString(0);
				row.contactName = str_contact;
				row.type = cur.getString(6);
				int iType = cur.getInt(6);
				String str_short_numer = lastElevenDigits(str_address);
				//发送和接收
				if( iType == 1 ){
					row.icon = "ct_df_ic_me.png";
				}
				if( iType == 2){
					row.icon = "ic_df_ms.png";
				}
				row.number = str_short_numer;
				row.remark = "";
				row.date = formatDate(cur.getLong(4));
				row.body  = cur.getString(5);
				row.read = cur.getString(7);
				mata.add(row);
			}
			cur.close();
			String mataJSON = "{\"mata\":"+JSONValue.toJSONString(mata)+"}";
			out.print(mataJSON);
			out.flush();
			//只把联系人里面的短信改为已读状态
			if("contact".equalsIgnoreCase(listType)){
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// This pattern lacks the trailing %, so it marks read only addresses ending in
				// value. It covers every such message rather than just this page, and it runs
				// after the reply is flushed.
				int count = 
					contentResolver.update(smsUri, values, "address like '%" + value + "'", null);
				Log.d("messages" , "update the msg of OneContact to readed, count ="+ count);
			}
		}else {
			Log.e("messages", "msgCursor=null");
			out.print(emptyResponse);
		}
		
	}
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}
	
	/**
	 * Also written for a null cursor; the contact check writes the same text inline.
	 */
	private static  String emptyResponse = "{\"mata\":[]}";
}
