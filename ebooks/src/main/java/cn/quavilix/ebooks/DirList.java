/*
 * Answers a request with a JSON catalogue of ebook folders for a client to browse. The SD card
 * root comes first, then one entry for each known reader app that is installed, then one for each
 * folder named in the "ebookdir" preference. SDCardFileSanner counts the ebook files in each
 * folder. Each entry's param is the query EbookList takes to list that folder. After writing the
 * response, the servlet stores the total count for the preference folders as "ebooknumber".
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.quavilix.ebooks.model.DirEntry;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;
import org.mortbay.fileop.SDCardFileSanner;

public class DirList extends BaseServlet{

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// POST is served exactly like GET.
		doGet(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter w = resp.getWriter();
		Log.d("ebooks", "---------DirList-----------");
		
		String rf = req.getParameter("rf");
		
		List<String> exNames = new ArrayList<String>();
		
		for(String e: ebookExtensions) {
			exNames.add(e);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference value is a semicolon-separated list of folder names relative to the SD
		// card; if none is stored it is "EBOOK".
		String bookdirs = settings.getString("ebookdir", "EBOOK");

		Log.d("ebooks", "bookdir=" + bookdirs);
		// For example "EBOOK;Books" gives two folders; String.split drops trailing empty pieces,
		// so "EBOOK;" gives one.
		String[] dirs = bookdirs.split(";");

		String sdcardLocation =  Environment.getExternalStorageDirectory().getAbsolutePath();
		int refreshTotalCount = 0;
		
		int id = 0;
		List<DirEntry> cata = new ArrayList<DirEntry>();
		DirEntry dir = null;
		
		dir = new DirEntry();
		dir.name = "SD存储卡";
		dir.count = "";
		// The root entry carries no count and a placeholder param instead of a listtype=dir query.
		dir.param = "-#-#-";
		dir.path = "";
		// One id counter serves every entry, so ids run 0, 1, 2 and so on in the order entries are
		// added.
		dir.id = "" + id++;
		cata.add(dir);
		
		// add the book folders of known reader apps that are installed
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		PackageInfo pi = null;
		
		// Each matching package adds one entry. Its param uses the same listtype=dir&value=...
		// form that EbookList reads.
		// A reader folder that the scanner cannot read (null) counts no books.
		for(int i=0; i<packages.size(); i++) {
			pi = packages.get(i);
			if("com.nd.android.pandareader".equalsIgnoreCase(pi.packageName)) {
				dir = new DirEntry();
				dir.name = "91熊猫看书";
				List<String> pandfiles = SDCardFileSanner.sanning(exNames, "91PandaReader");
				
				dir.count = "" + (pandfiles == null ? 0 : pandfiles.size()); 
				dir.param = "listtype=" + "dir" + "&value=" + "91PandaReader";
				dir.path = sdcardLocation + "/91PandaReader";
				dir.id = "" + id++;
				cata.add(dir);
			}
			if("com.kingreader.framework".equalsIgnoreCase(pi.packageName)) {
				dir = new DirEntry();
				dir.name = "开卷有益";
				List<String> kingReaderFiles = SDCardFileSanner.sanning(exNames, "KingReader/Downloads");
					
				dir.count = "" + (kingReaderFiles == null ? 0 : kingReaderFiles.size());
				dir.param = "listtype=" + "dir" + "&value=" + "KingReader/Downloads";
				dir.path = sdcardLocation + "/KingReader/Downloads/";
				dir.id = "" + id++;
				cata.add(dir);
			}
			if("com.chaozh.iReaderFree".equalsIgnoreCase(pi.packageName)) {
				dir = new DirEntry();
				dir.name = "iReader";
				List<String> appreaderFiles = SDCardFileSanner.sanning(exNames, "iReader/books");
				dir.count = "" + (appreaderFiles == null ? 0 : appreaderFiles.size()); 
				dir.param = "listtype=" + "dir" + "&value=" + "iReader/books";
				dir.path = sdcardLocation + "/iReader/books";
				dir.id = "" + id++;
				cata.add(dir);
			}
			if("com.snda.cloudary".equalsIgnoreCase(pi.packageName)) {
				dir = new DirEntry();
				dir.name = "云中书城";
				List<String> sndaFiles = SDCardFileSanner.sanning(exNames, "snda/cloudary/book");
				dir.count = "" + (sndaFiles == null ? 0 : sndaFiles.size()); 
				dir.param = "listtype=" + "dir" + "&value=" + "snda/cloudary/book";
				dir.path = sdcardLocation + "/snda/cloudary/book";
				dir.id = "" + id++;
				cata.add(dir);
			}
			if("com.qq.reader".equalsIgnoreCase(pi.packageName)) {
				dir = new DirEntry();
				dir.name = "QQ阅读";
				List<String> qqFiles = SDCardFileSanner.sanning(exNames, "QQReader/books");
				dir.count = "" + (qqFiles == null ? 0 : qqFiles.size()); 
				dir.param = "listtype=" + "dir" + "&value=" + "QQReader/books";
				dir.path = sdcardLocation + "/QQReader/books/";
				dir.id = "" + id++;
				cata.add(dir);
			}
			if("com.lectek.android.sfreader".equalsIgnoreCase(pi.packageName)) {
				dir = new DirEntry();
				dir.name = "天翼阅读";
				List<String> sfreaderfiles = SDCardFileSanner.sanning(exNames, "sfreader");
				dir.count = "" + (sfreaderfiles == null ? 0 : sfreaderfiles.size()); 
				dir.param = "listtype=" + "dir" + "&value=" + "sfreader";
				dir.path = sdcardLocation + "/sfreader/";
				dir.id = "" + id++;
				cata.add(dir);
			}
		}
		
		
		// Unlike the reader entries, a preference folder the scanner cannot read is left out of
		// the catalogue entirely.
		for(String s: dirs) {
			
			Log.d("ebooks", "---dir=" + s);
			List<String> files = SDCardFileSanner.sanning(exNames, s);
			if(files == null) {
				Log.e("ebooks", "exception---dir=" + s + ",exNames=" + exNames);
				continue;
			}
			dir = new DirEntry();
			dir.name = s;
			
			dir.count = "" + files.size(); 
			dir.param = "listtype=" + "dir" + "&value=" + s;
			dir.path = sdcardLocation + "/" + s;
			dir.id = "" + id++;
			cata.add(dir);
			// Only preference folders add to the total; for example "EBOOK;Books" holding 3 and 5
			// books stores 8, whatever the reader folders hold.
			refreshTotalCount += files.size();
		}
			
		// The response shape is {"cata":[...]}, with entries in the order built above.
		w.print("{\"cata\":" + JSONValue.toJSONString(cata) + "}");
		w.flush();

		// commit() writes the count before doGet returns; the response has already been flushed by
		// then.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ebooknumber", refreshTotalCount);
		editor.commit();

	}

    
}
