/*
 * Exports browser bookmarks as a downloadable text file. doPost builds a header row and one
 * ExportRow for each bookmark read from the bookmarks provider. It writes their string forms to a
 * timestamped file in the bookmark folder, then streams that file back as an attachment. A null
 * cursor, or an IOException while streaming, answers "-1" instead.
 */
package cn.quavilix.bookmark;

import android.database.Cursor;
import android.provider.Browser;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.bookmark.json.ExportRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkExport extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Set in each doPost call before the file is written and read back.
	 */
	private String mTargetFileName=null;
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		this.doPost(req, resp);
	}
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		List<String> bklstString=new ArrayList<String>();
		/**----定义导出列表的标题单元行---*/
		ExportRow headerrow=new ExportRow();
		headerrow.number="序号";
		headerrow.title="标题";
		headerrow.url="url";
		headerrow.visits="访问次数";
		headerrow.created="创建日期";
		bklstString.add(headerrow.toString());
		Cursor bookmarkCursor = null;
		// This order fixes the indexes used below: 0 id, 1 title, 2 url, 3 visits, 4 date, 5
		// created.
		String[] whats={
				Browser.BookmarkColumns._ID,
				Browser.BookmarkColumns.TITLE,
				Browser.BookmarkColumns.URL,
				Browser.BookmarkColumns.VISITS,
				Browser.BookmarkColumns.DATE,
				Browser.BookmarkColumns.CREATED
			};
		// The selection bookmark=1 keeps bookmark rows and leaves other rows out.
		bookmarkCursor=resolver.query(Browser.BOOKMARKS_URI, whats, Browser.BookmarkColumns.BOOKMARK+"=1", null, null);
		if(bookmarkCursor==null){
			/**读取不到,给出提示*/
			Log.e("ex", "bookmarkCursor==null");
			resp.setContentType("applicatioin/json;charset=utf-8");
			PrintWriter out=resp.getWriter();
			out.print("-1");/**操作失败*/
			out.flush();
			return;
		}else{
			int netWid=0;
		while(bookmarkCursor.moveToNext()){
			// Rows without an id are skipped, and netWid counts only rows that are written, so the
			// numbers run from 0 with no gaps.
			if(!bookmarkCursor.isNull(0)){
				ExportRow current=new ExportRow();
				current.number=""+netWid; 
				// Plain commas become full-width commas so a title cannot add a column, because
				// import splits on plain commas at fixed positions. Example: "a,b" becomes "a，b".
				current.title=(bookmarkCursor.isNull(1) ? "" : bookmarkCursor.getString(1)).replace(",","，");/**防止内容中出现逗号,影响列,用中文符号*/
				current.url=bookmarkCursor.getString(2).replace(",","，");/**防止内容中出现逗号,影响列,用中文符号*/
				current.visits=bookmarkCursor.getString(3);
				// CREATED is read as epoch milliseconds and formatted with the same pattern that
				// BookMarkImport parses back.
				current.created=""+DateFormat.format("yyyy-MM-dd kk:mm:ss", bookmarkCursor.getLong(5));
	            bklstString.add(current.toString());
				netWid++;
			}
		}
		if (bookmarkCursor != null) {
            try {
                bookmarkCursor.close();
            } catch (Exception e) {
                Log.e("EX", "close bookmarkcursor" + e);
            }
        }
		/**生成文件,并进行传输*/
		boolean result = false;
        File nf=new File(bookmarkDir);
        //如果SD卡上已经建立了该目录，且可以读操作，则直接操作
        if (nf.exists() && nf.isDirectory() && nf.canRead()){
            result = true;
        }else if (nf.mkdirs()){
            result = true;
        }
        if(result){
        	// The timestamp goes down to the minute, so two exports in the same minute get the
        	// same name.
        	mTargetFileName = bookmarkDir +"/BookMark"+
    		new SimpleDateFormat("-yyyy-MM-dd-HH-mm").format(new Date(System.currentTimeMillis()))+ ".txt";
    		if(TextUtils.isEmpty(mTargetFileName)){
            	mTargetFileName=null;
            	Log.e("ex", "--------mTargetDirectory is error");
            }
        }else {
        	Log.e("ex", "--------mTargetDirectory is error");
        }
        
        // Passing false truncates any existing file of that name before the rows are written.
        FileOutputStream fileOutputStream = new FileOutputStream(mTargetFileName,false);
        Log.d("bookmarks", "mTargetFileName = "+mTargetFileName);
        Iterator<String> it=bklstString.iterator();
        while(it.hasNext()){
        	String oneBookmark=it.next();
            Log.d("bookmarks", "bookmark string = "+oneBookmark);
        	fileOutputStream.write(oneBookmark.getBytes());
        	fileOutputStream.flush();
        }
        try {
        	File toDownFile=new File(mTargetFileName);
            // The file name is URL-encoded so the header value stays ASCII.
            resp.addHeader("Content-Disposition","attachment;filename=\"" +URLEncoder.encode(toDownFile.getName(), "utf-8") + "\"");
            ServletOutputStream sos=resp.getOutputStream();
            InputStream fis=new FileInputStream(toDownFile);
            // Copies the saved file to the response in 1024-byte chunks until read returns -1.
            byte[] buff=new byte[1024];
            int readbyte=-1;
            while((readbyte=fis.read(buff))!=-1){
            	sos.write(buff,0, readbyte);
            	sos.flush();
            }
            sos.close();
            return;
       }catch (IOException e) {
       	    Log.e("ex", "e="+e+"in bookmarks");
            resp.setContentType("applicatioin/json;charset=utf-8");
            PrintWriter out=resp.getWriter();
			out.print("-1");/**操作失败*/
			out.flush();
			return;
       }
     }
   }
}
