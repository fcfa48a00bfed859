/*
 * Reports which bookmark sources are available, as JSON of the form {"cata":[...]}. doGet scans
 * the installed packages for the stock browser and counts its bookmarks through a cursor. It wraps
 * that source in a NetWorker, then turns each NetWorker into a BookmarkCategory whose url field
 * holds the query string for the list servlet. When the stock browser is not installed, the array
 * is empty.
 */
package cn.quavilix.bookmark;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.Browser;

import cn.quavilix.bookmark.json.BookmarkCategory;
import cn.quavilix.bookmark.json.NetWorker;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class BookMarkDirList extends BaseServlet {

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
		PrintWriter  out = resp.getWriter();
		List<PackageInfo> plst=context.getPackageManager().getInstalledPackages(0);
		List<NetWorker> bklst=new ArrayList<NetWorker>();
		for (PackageInfo pack : plst) {
			if(pack.packageName.equalsIgnoreCase("com.android.browser")){
				Cursor cursor=null;
				// The cursor's row count becomes the category count shown to the client.
				cursor=Browser.getAllBookmarks(resolver);
				int tn=cursor.getCount();
				bklst.add(new NetWorker("com.android.browser","默认浏览器",tn));
			}
		}
		List<BookmarkCategory> klst=new ArrayList<BookmarkCategory>();
		int kn=0;
		for (NetWorker bk : bklst) {
			BookmarkCategory k=new BookmarkCategory();
			// Ids are consecutive indexes in output order, starting at "0".
			k.id=""+kn;
			k.title=bk.label;
			k.count=String.valueOf(bk.code);
			k.pageName=bk.url;
			// The same value is sent for both parameters, and BookMarkList compares listtype
			// against the stock browser package name.
			k.url="listtype="+bk.url+"&value="+bk.url;
			klst.add(k);
			kn++;
		}
		StringBuilder sb=new StringBuilder();
		// The list is wrapped under the key "cata" by hand, around the JSON array.
		sb.append("{\"cata\":").append(JSONValue.toJSONString(klst)).append("}");
		out.print(sb.toString());
		out.flush();
	}
}
