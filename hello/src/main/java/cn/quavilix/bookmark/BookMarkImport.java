/*
 * Imports bookmarks from an uploaded text file in the export layout. doPost saves the upload into
 * the bookmark folder via PcFile2Phone and opens the first saved file through the content
 * resolver. It skips the header line and hands every other line to importBookmark, which splits
 * the line on commas and inserts one bookmark row. The reply is "1" when the file is read to the
 * end, and "-1" when nothing was uploaded or reading fails.
 */
package cn.quavilix.bookmark;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

public class BookMarkImport extends BaseServlet {
	private static final long serialVersionUID = 1L;
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		this.doPost(req, resp);
	}
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out=resp.getWriter();
		Log.d("bookmarks", "--------MessageImport-------- ");
		// Only the first returned path is used; any further uploaded files are ignored.
		List<String> allPath=PcFile2Phone.upload(bookmarkDir,req,true);
		if(allPath==null||allPath.isEmpty()){
			out.print("-1");
			return;
		}
		String filePathName=allPath.get(0);
		Log.d("bookmarks", "step-1-ok,filePathName="+filePathName);
		try {
		    Uri mImportedSmsUri=Uri.parse("file://"+filePathName);
		    InputStream is=resolver.openInputStream(mImportedSmsUri);
			BufferedReader br=new BufferedReader(new InputStreamReader(is,"utf-8"));
			int count=0;
			String inputLine="";
			while((inputLine=br.readLine())!=null){
				Log.d("bookmarks", "inputLine="+inputLine);
				// count 0 is the header line that export writes first.
				if(count>0){
					try {
						importBookmark(inputLine);
					} catch (ArrayIndexOutOfBoundsException e) {
						Log.d("bookmarks", "ArrayIndexOutOfBoundsException,pass one message!");
						continue;
					}
				}
				count++;
			}
			br.close();
			Log.d("bookmarks", "-----OK----");
		} catch (Exception e) {
			Log.e("bookmarks", "step-2,e="+e);
			out.print("-1");
			return;
		}  
		Log.d("bookmarks", "step-2-ok , pls check bookmarks  on PHONE ");
		out.print("1");
	}
	private Uri importBookmark(String inputLine){
		Uri mImportedSmsUri=null;
		// Fields are read by position: 0 is the number (ignored), 1 title, 2 url, 3 visits, 4
		// date. Example: "0,Home,u,3,d" gives title "Home", url "u", visits "3" and date "d".
		String tempcells[]=inputLine.split(",");
		String mtitle=tempcells[1];
		String murl=tempcells[2];
		String mvisits=tempcells[3];
		String mdate=tempcells[4];
		ContentValues cvalues=new ContentValues();
		cvalues.put ("title", mtitle);
		cvalues.put ("url", murl);
		cvalues.put ("visits", mvisits);
		// An empty or unparseable date falls back to the current time.
		if(TextUtils.isEmpty(mdate)){
			cvalues.put ("created", System.currentTimeMillis());
		}else{
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			try {
				cvalues.put ("created",format.parse(mdate).getTime());
			} catch (ParseException e) {
				cvalues.put ("created", System.currentTimeMillis());
			}
		}
		// bookmark=1 matches the filter that export and list use, so the imported row shows up
		// there.
		cvalues.put ("bookmark", 1);
		/**导入文件内容*/
		mImportedSmsUri=resolver.insert(Browser.BOOKMARKS_URI, cvalues);
		Log.d("bookmarks", "import one bookmarks , uri="+mImportedSmsUri);
		return mImportedSmsUri;
	}	
}
