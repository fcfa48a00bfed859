/*
 * Builds a JSON catalogue of the places on external storage where e-books can be found. The
 * response is {"cata":[...]} and lists entries in this order: a fixed first entry for the whole
 * card, one entry for each recognised reader package that is installed, and one entry for each
 * directory in the "ebookdir" preference. Each count comes from SDCardFileSanner.sanning, filtered
 * by BaseServlet's extension list. The servlet then stores the total count of the preference
 * directories as "ebooknumber". It relies on context, which BaseServlet.init sets, so init must
 * run before any request.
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

/**
 * 获取分释目录内容，SDCard根目录
 */
public class DirList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public DirList() {
		super();
	}

	/**
	 * Delegates to doGet, so GET and POST give the same catalogue.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");

		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();
		Log.d("ebooks", "---------DirList-----------");
		String rf = req.getParameter("rf");
		// The scanner receives the extensions with their leading dots, copied into a raw List.
		List exNames = new ArrayList();
		for (String ex : ebookExtensions) {
			exNames.add(ex);
		}
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The preference holds paths relative to the card root, separated by semicolons; for
		// example "EBOOK;books/novels" gives two custom entries.
		String strdirs = settings.getString("ebookdir", "EBOOK");// 默认目录
		Log.d("ebooks", "bookdir=" + strdirs);

		String[] dirs = strdirs.split(";");
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();// SDcard根目录
		List<DirEntry> eerList = new ArrayList<DirEntry>();// 答应响应数据
		// Each entry gets a sequential string id in list order, so the fixed card entry is always
		// "0".
		int counter = 0;

		// 默认来源
		DirEntry root2iReader = new DirEntry();
		root2iReader.title = "SD存储卡";
		root2iReader.count = "";
		// The first entry has an empty count and an empty path, and its query is this fixed marker
		// rather than a listtype query.
		root2iReader.query = "-#-#-";
		root2iReader.path = "";

		root2iReader.id = "" + counter++;
		eerList.add(root2iReader);

		PackageManager pm = context.getPackageManager();
		// Every installed package is checked. Each recognised reader package adds one entry for
		// its own fixed subdirectory, with the number of matching files as its count. These counts
		// are not added to allbooknum. A folder that the scanner cannot read (null) counts none.
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : installedPackages) {
			// The constant is the receiver of equalsIgnoreCase, so a package with a null name just
			// fails the comparison.
			if ("com.nd.android.pandareader"
					.equalsIgnoreCase(packageInfo.packageName)) {
				// 91熊猫看书
				DirEntry ier = new DirEntry();
				ier.title = "91熊猫看书";
				List<String> apprInames = SDCardFileSanner.sanning(exNames,
						"91PandaReader");
				ier.count = "" + (apprInames == null ? 0 : apprInames.size());
				ier.query = "listtype=dir&value=91PandaReader";
				ier.path = root + "/91PandaReader";

				ier.id = "" + counter++;
				eerList.add(ier);
			}

			if ("com.kingreader.framework"
					.equalsIgnoreCase(packageInfo.packageName)) {
				// 开卷有益
				DirEntry ier = new DirEntry();
				ier.title = "开卷有益";
				List<String> apprInames = SDCardFileSanner.sanning(exNames,
						"KingReader/Downloads");
				ier.count = "" + (apprInames == null ? 0 : apprInames.size());
				ier.query = "listtype=dir&value=KingReader/Downloads";
				ier.path = root + "/KingReader/Downloads/";
				ier.id = "" + counter++;
				eerList.add(ier);
			}

			if ("com.chaozh.iReaderFree"
					.equalsIgnoreCase(packageInfo.packageName)) {
				// 掌阅ireader
				DirEntry ier = new DirEntry();
				ier.title = "iReader";
				List<String> apprInames = SDCardFileSanner.sanning(exNames,
						"iReader/books");
				ier.count = "" + (apprInames == null ? 0 : apprInames.size());
				ier.query = "listtype=dir&value=iReader/books";
				ier.path = root + "/iReader/books";
				ier.id = "" + counter++;
				eerList.add(ier);
			}

			if ("com.snda.cloudary"
					.equalsIgnoreCase(packageInfo.packageName)) {
				// 盛大云中书城
				DirEntry ier = new DirEntry();
				ier.title = "云中书城";
				List<String> apprInames = SDCardFileSanner.sanning(exNames,
						"snda/cloudary/book");
				ier.count = "" + (apprInames == null ? 0 : apprInames.size());
				ier.query = "listtype=dir&value=snda/cloudary/book";
				ier.path = root + "/snda/cloudary/book";
				ier.id = "" + counter++;
				eerList.add(ier);
			}

			if ("com.qq.reader".equalsIgnoreCase(packageInfo.packageName)) {
				// QQReader 腾讯
				DirEntry ier = new DirEntry();
				ier.title = "QQ阅读";
				List<String> apprInames = SDCardFileSanner.sanning(exNames,
						"QQReader/books");
				ier.count = "" + (apprInames == null ? 0 : apprInames.size());
				ier.query = "listtype=dir&value=QQReader/books";
				ier.path = root + "/QQReader/books/";
				ier.id = "" + counter++;
				eerList.add(ier);
			}

			if ("com.lectek.android.sfreader"
					.equalsIgnoreCase(packageInfo.packageName)) {
				// 天翼阅读
				DirEntry ier = new DirEntry();
				ier.title = "天翼阅读";
				List<String> apprInames = SDCardFileSanner.sanning(exNames,
						"sfreader");
				ier.count = "" + (apprInames == null ? 0 : apprInames.size());
				ier.query = "listtype=dir&value=sfreader";
				ier.path = root + "/sfreader/";
				ier.id = "" + counter++;
				eerList.add(ier);
			}
		}

		// 自定义来源
		int allbooknum = 0;
		// A preference directory that the scanner cannot read is logged and skipped completely: it
		// adds no entry and uses no id. This differs from the package entries, which show a count
		// of 0 instead.
		for (String ddir : dirs) {
			Log.d("ebooks", "---dir=" + ddir);
			List<String> list = SDCardFileSanner.sanning(exNames, ddir);
			if (list == null) {
				Log.e("ebooks", "exception---dir=" + ddir + ",exNames="
						+ exNames);
				continue;
			}
			DirEntry ier = new DirEntry();
			ier.title = ddir;
			ier.count = "" + list.size();
			// The query uses the same relative value that EbookList reads from its
			// listtype=dir&value= parameters, so a client can pass it straight back.
			ier.query = "listtype=dir&value=" + ddir;
			ier.path = root + "/" + ddir;
			ier.id = "" + counter++;
			eerList.add(ier);
			// Only these directories add to the total; for example, EBOOK with 3 matches and books
			// with 2 stores 5.
			allbooknum += list.size();
		}

		// 响应JSON
		writer.print("{\"cata\":" + JSONValue.toJSONString(eerList) + "}");
		writer.flush();
		// 保存书籍总数
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putInt("ebooknumber", allbooknum);
		editor.commit();
	}
}
