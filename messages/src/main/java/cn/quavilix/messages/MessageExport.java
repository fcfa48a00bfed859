/*
 * Exports messages as a downloadable file, where type picks all, unread, inbox, sent, or else any
 * text to find within the address. buildExportText renders a header line plus one line per
 * matching message, and that text goes to an ExportTask thread with the messages folder, context
 * and type. Once the thread ends, the file at its filePath is streamed back as an attachment. A
 * missing type or a failed read answers -1, and GET is handled like POST.
 */
package cn.quavilix.messages;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.messages.model.ExportRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MessageExport  extends BaseServlet{
	private static final long serialVersionUID = 1L;
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8"); 
		resp.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		
		String type = req.getParameter("type");
		if( TextUtils.isEmpty(type) ){
			Log.d("messages","export messages error,the type is null;type=" + type);
			PrintWriter out = resp.getWriter();
			out.print("-1");
			out.flush();
			return ;
		}
		// quotes are doubled so the value stays inside the SQL literal
		String selection = "address like '%" + type.replace("'", "''") + "%'";
		// Named types replace the address filter. Any other value, such as 138, keeps the
		// selection address like '%138%'.
		if("all".equalsIgnoreCase(type)){
			selection = "1 = 1";
		}else if("unread".equalsIgnoreCase(type)){
			selection = "read = 0 ";
		}else if("inbox".equalsIgnoreCase(type)){
			selection = "type = 1 ";
		}else if("sent".equalsIgnoreCase(type)){
			selection = "type = 2 ";
		}
		
		// The export text is built on the request thread before the task starts. join holds the
		// response until the task ends, and an interrupt returns with no body.
		ExportTask t = new ExportTask(messagesDir, buildExportText(selection),context,  type);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Log.e("ex", "--InterruptedException " + e);
			return;
		}
		
		try {
			File fileToDownload = new File(t.filePath);
			resp.addHeader("content-type", "applicatioin/OCTET-STREAM;charset=utf-8");
			// URL-encoding keeps non-ASCII file names valid in the header; a space becomes +.
			resp.addHeader("Content-Disposition", "attachment;filename=\""
					+ URLEncoder.encode(fileToDownload.getName(),"utf-8") + "\"");
			ServletOutputStream outp = resp.getOutputStream();
			InputStream in = new FileInputStream(fileToDownload);
			int len = 0 ;
			byte[] buffer = new byte[1024];
			while ((len = in.read(buffer)) != -1) {
				outp.write(buffer, 0, len);
				outp.flush();
			}
			in.close();
			outp.close();
		} catch (IOException e) {
			Log.e("ex", "e=" + e + "in messages");
			resp.setContentType("applicatioin/json;charset=utf-8");
			PrintWriter out = resp.getWriter();
			out.print("-1");
			out.flush();
		}
	}
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}
	
	private String buildExportText(String selection){
		StringBuffer sb = new StringBuffer();
		ExportRow row = new ExportRow();
		row.index = "序号";
		row.phoneNumber = "电话号码";
		row.contactName = "联系人";
		row.read = "已读|未读";
		row.type = "发送|接收";
		row.body = "短信内容";
		row.date = "短信时间";
		sb.append(row.toLine());
		sb.append("\r\n");
		String sortOrder = "_id desc";
		Cursor cur = contentResolver.query(smsUri, messageColumns, selection, null, sortOrder);
		if( cur != null ){
			int count = cur.getCount();
			if (cur.moveToFirst()) {
				// After moveToFirst rules out an empty cursor, the loop walks positions 0 to
				// count-1. The index column is position plus one, so the first message gets 1.
				for(int i=0;i<count ;i++){
					cur.moveToPosition(i);
					row = new ExportRow();
					String thread_id = cur.getString(1);
					String str_address = cur.getString(2);
					// An empty address falls back to the thread's canonical address.
					if( TextUtils.isEmpty(str_address)){
						str_address = getThreadAddress(thread_id);
					}
					String str_contact = cur.getString(3);
					if( TextUtils.isEmpty(str_contact)){
						str_contact = "";
					}
					row.index = i + 1 + "";
					row.phoneNumber = lastElevenDigits(str_address);
					// The person column gets the body's comma rule, but a newline becomes a full
					// stop instead of a space.
					row.contactName = str_contact.replaceAll(",", "，").replaceAll("\n", "。");
					row.read = cur.getString(7);
					row.type = cur.getString(6);
					// Commas and line breaks in the body become a full-width comma and spaces, so
					// each message stays on one line with no ASCII comma. No body is an empty one.
					row.body = (cur.isNull(5) ? "" : cur.getString(5)).replaceAll(",", "，").replaceAll("\r|\n", " ").replaceAll("\"|'", "“");
					// Dates use formatDate's yyyy-MM-dd HH:mm:ss pattern, the same one parseDate
					// reads.
					row.date = formatDate(cur.getLong(4));
					sb.append(row.toLine());
					sb.append("\r\n");
				}
			}
			cur.close();
		}
		
		return sb.toString();
	}
	
}
