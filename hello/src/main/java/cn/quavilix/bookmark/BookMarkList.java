/*
 * Lists the bookmarks of one source as JSON of the form {"mata":[...]}. doGet reads listtype and
 * answers with the empty list when it is missing or names an unsupported source. For the stock
 * browser it queries bookmark rows sorted by title and turns each into a BookmarkItem holding id,
 * title, formatted date and url. Query exceptions and null cursors also yield the empty list, so
 * clients always get the same JSON shape.
 */
package cn.quavilix.bookmark;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.bookmark.json.BookmarkItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 *列出选中类别下所有数据
 */
public class BookMarkList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Uses the same key as the normal reply, so clients read both cases the same way.
	 */
	private static String emptyListJson="{\"mata\":[]}";
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		this.doGet(req, resp);
	}
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out=resp.getWriter();
		String sortType=req.getParameter("listtype");
		// value is only logged and does not affect the query.
		String sortKeyWord=req.getParameter("value");
		Log.d("bookmarks", listAction+"-----------listType="+sortType);
		Log.d("bookmarks", listAction+"-----------value="+sortKeyWord);
		if(TextUtils.isEmpty(sortType)){
			Log.e("bookmarks", listAction+"-----------listtype值为空-----------");
			out.print(emptyListJson);
			return;
		}else if("com.android.browser".equalsIgnoreCase(sortType)){
			Cursor bookmarkCursor = null;
			// Indexes here are 0 id, 1 title, 2 date, 3 url, which is not the export servlet's
			// order.
			String[] whats = new String[4];
			whats[0] = Browser.BookmarkColumns._ID;
	        whats[1] = Browser.BookmarkColumns.TITLE;
	        whats[2] = Browser.BookmarkColumns.DATE;
	        whats[3] = Browser.BookmarkColumns.URL;
	        Uri bookmarkUri=Browser.BOOKMARKS_URI;
	        // When Build.MODEL is "T4", a different provider string replaces the bookmarks URI;
	        // the try below catches RuntimeException from that query.
	        if("T4".equalsIgnoreCase(Build.MODEL)){
	        	//Eben-T4
	        	bookmarkUri=Uri.parse("com.ebensz.browser.BrowserProvider");/**eben*/
	        }
	        try {
	        	// Keeps bookmark rows only, ordered by title.
	        	bookmarkCursor=resolver.query(bookmarkUri,whats,Browser.BookmarkColumns.BOOKMARK+" = 1", null,Browser.BookmarkColumns.TITLE);
			}	catch (RuntimeException e) {
					e.printStackTrace();
					Log.e("bookmarks", "eben exception-"+e);
					out.print(emptyListJson);
					return;
			}
	        if(bookmarkCursor==null){
	        	out.print(emptyListJson);
	        	out.flush();
	        	return;
	        }else{
	        	List<BookmarkItem> itemlst=new ArrayList<BookmarkItem>();
	        	if (bookmarkCursor != null) {
		             while(bookmarkCursor.moveToNext()){
		                // Rows with a null id are skipped.
		                if(!bookmarkCursor.isNull(0)){
		                	 BookmarkItem current=new BookmarkItem();
		                	 current.id=bookmarkCursor.getString(0);
			                 current.title=bookmarkCursor.getString(1);
				             Log.d("bookmarks","date-long-value="+bookmarkCursor.getLong(2));
			                 // A stored date of 0 is shown as "-" instead of being formatted from
			                 // epoch 0.
			                 if(bookmarkCursor.getLong(2)==0L){
			                	 current.date="-";
			                 }else{
			                   current.date=DateFormat.format("yyyy-MM-dd kk:mm:ss", bookmarkCursor.getLong(2)).toString();
			                 }
			                 current.url=bookmarkCursor.getString(3); 
				             itemlst.add(current);
		                }
		              }
		             bookmarkCursor.close();
		         }
	        	StringBuilder sb=new StringBuilder();
				// The array is wrapped under "mata", the same key as emptyListJson.
				sb.append("{\"mata\":").append(JSONValue.toJSONString(itemlst)).append("}");
				out.print(sb.toString());
				out.flush();
	        }
		}else{
			Log.e("bookmarks", listAction+"-----------目前还不支持此浏览器-----------");
			out.print(emptyListJson);
			return;
		}
	}
}
