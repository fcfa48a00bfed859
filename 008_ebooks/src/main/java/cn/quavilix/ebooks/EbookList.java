/*
 * Returns book files as {"mata":[...]} for three kinds of request, all read from the listtype and
 * value parameters. listtype=search with a non-empty value searches recursively by file-name
 * substring in each "ebookdir" preference directory. listtype=dir&value=sdcard lists every
 * preference directory. listtype=dir with any other value lists that relative directory, but only
 * if its canonical path stays under external storage. Any other request gets an empty array. Each
 * file becomes a BookEntry with its name, formatted size, extension, icon path, modification time,
 * full path and sequential id.
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.ebooks.model.BookEntry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;
import org.mortbay.fileop.SDCardFileSanner;

/**
 * 获取指定目录下书籍列表
 */
public class EbookList extends BaseServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Fixed reply when listtype is missing, unknown, or search with an empty value.
	 */
	private static String emptyMeta = "{\"mata\":[]}";
	/**
	 * These are shared by every request and every instance. searchEbooks, one call at a time,
	 * resets them and collectFiles reads them.
	 */
	private static List foundFiles = null;
	private static String keyword = null;
	private static List extensions = null;

	public EbookList() {
		super();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();
		Log.d("ebooks", "---------EbookList-----------");

		String listtype = req.getParameter("listtype");
		String value = req.getParameter("value");
		// The value parameter is used both as a directory and as a search keyword; this local
		// variable hides the static keyword field.
		String keyword = req.getParameter("value");
		String rf = req.getParameter("rf");
		Log.d("ebooks", "listtype=" + (listtype) + ",value=" + (value)
				+ ",rf=" + (rf));
		// A search with an empty value does not stop here; its listtype is not "dir", so it ends
		// in the emptyMeta branch.
		if ("search".equalsIgnoreCase(listtype)
				&& !TextUtils.isEmpty(keyword)) {
			// 先处理搜索
			Log.d("ebooks", "search-now");

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			String strdirs = settings.getString("ebookdir", "EBOOK");// 默认目录
			String[] dirs = strdirs.split(";");
			List<String> list = new ArrayList<String>();
			for (String ddir : dirs) {
				// searchEbooks never returns null, and each call replaces the shared result list,
				// so every directory's results are copied here before the next call.
				list.addAll(searchEbooks(keyword, ddir));
			}
			List<BookEntry> eerList = new ArrayList<BookEntry>();
			int counter = 0;
			for (String path : list) {
				BookEntry ier = new BookEntry();
				File fbook = new File(path);
				ier.name = fbook.getName();
				ier.size = Formatter.formatFileSize(context,
						Integer.valueOf("" + fbook.length()));
				// The extension is the text after the last dot; for example "a.b.txt" gives "txt".
				// Search hits always contain a dot, because collectFiles requires one.
				ier.extension = fbook.getName()
						.substring(
								fbook.getName().lastIndexOf(".") + 1,
								fbook.getName().length());
				// Unlike the directory listing, this branch has no doc mapping, so a .docx file
				// gets "/icons/docx.png".
				ier.icon = "/icons/" + ier.extension + ".png";
				ier.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(fbook.lastModified()));
				ier.path = path;
				ier.id = "" + counter++;
				eerList.add(ier);
			}

			// 响应JSON
			writer.print("{\"mata\":" + JSONValue.toJSONString(eerList) + "}");
			writer.flush();
			return;
		}

		List<String> list = new ArrayList<String>();
		if ("dir".equalsIgnoreCase(listtype)) {
			List exNames = new ArrayList();
			for (String ex : ebookExtensions) {
				exNames.add(ex);
			}
			// The value "sdcard" combines the preference directories; it does not scan the whole
			// card.
			if ("sdcard".equalsIgnoreCase(value)) {
				// sdcard
				Log.d("ebooks", "sdcard-now");
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				String strdirs = settings.getString("ebookdir", "EBOOK");// 默认目录
				String[] dirs = strdirs.split(";");
				for (String ddir : dirs) {
					// A directory that the scanner cannot read (null) adds nothing.
					List found = SDCardFileSanner.sanning(exNames, ddir);
					if (found != null) {
						list.addAll(found);
					}
				}
			} else {
				// 具体指定目录，相对路径
				if (isUnderExternalStorage(value)) {
					list = SDCardFileSanner.sanning(exNames, value);
					// A directory that the scanner cannot read gives an empty "mata" array.
					if (list == null) {
						list = new ArrayList();
					}
				} else {
					Log.e("ebooks", "listtype=" + listtype + ",dir=" + value);
				}
			}

			List<BookEntry> eerList = new ArrayList<BookEntry>();
			int counter = 0;
			for (String bookpath : list) {
				BookEntry ier = new BookEntry();
				File fbook = new File(bookpath);
				ier.name = fbook.getName();
				ier.size = Formatter.formatFileSize(context,
						Integer.valueOf("" + fbook.length()));
				ier.extension = fbook.getName().substring(
						fbook.getName().lastIndexOf(".") + 1,
						fbook.getName().length());
				// Any extension containing "doc" shares one icon; for example "docx" gives
				// "/icons/doc.png".
				if (ier.extension.contains("doc")) {
					ier.icon = "/icons/doc.png";
				} else {
					ier.icon = "/icons/" + ier.extension + ".png";
				}
				ier.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(fbook.lastModified()));
				ier.path = bookpath;
				// Ids start again at "0" in every response.
				ier.id = "" + counter++;
				eerList.add(ier);
			}

			// 响应JSON
			writer.print("{\"mata\":" + JSONValue.toJSONString(eerList) + "}");
			writer.flush();
		} else {
			Log.e("ebooks", "listtype=" + listtype + ",dir=" + value);
			writer.print(emptyMeta);
			writer.flush();
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	/**
	 * Canonicalises both the base and the target, which resolves ".." and symbolic links, and
	 * accepts the target only if it equals the base or begins with the base plus a separator. The
	 * separator check stops "/sdcard2" from passing as inside "/sdcard"; for example
	 * "books/../../etc" resolves outside and returns false. A null path returns true, and an
	 * IOException from canonicalisation is thrown out of doGet.
	 */
	private static boolean isUnderExternalStorage(String relative) throws IOException {
		if (relative == null) {
			return true;
		}
		File base = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()).getCanonicalFile();
		File target = new File(base, relative).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.equals(base) || target.getPath().startsWith(basePath);
	}
	
	/**
	 * Walks the tree depth-first and reads the static keyword and extensions, so it must run only
	 * inside searchEbooks after that method sets them. The suffix keeps its dot to match the
	 * ".txt" form of the extension list, and both tests are case-sensitive: "Book.TXT" is not
	 * found. The keyword is matched against the whole name, extension included.
	 */
	private static void collectFiles(File dir) throws IOException {
		if (dir.listFiles() != null) {
			for (File file: dir.listFiles()) {
				if (file.isDirectory()) {
					collectFiles(file);
				} else if (file.isFile()) {
					String name = file.getName();
					if (name.contains(".")) {
						int index = name.lastIndexOf(".");
						int length = name.length();
						String suffix = name.substring(index, length);
						if (extensions.contains(suffix) && name.contains(keyword)) {
							foundFiles.add(file.getAbsolutePath());
						}
					}
				}
			} 
		} else {
			Log.w("search", "listFiles() returned null (directory: " + dir + ")");
		}			
	}
	
	/**
	 * The class-level lock keeps a second search from replacing the static fields while a scan is
	 * running. A null scanDir means the card root; an empty keyword, an unreadable top directory
	 * or an IOException each return a new empty list.
	 */
	private static synchronized List searchEbooks(String keyword, String scanDir) {
		// Search for files.
		EbookList.foundFiles = new ArrayList();
		EbookList.keyword = keyword;
		extensions = new ArrayList();
		for (String ex : ebookExtensions) {
			extensions.add(ex);
		}
		if (TextUtils.isEmpty(keyword)) {
			return foundFiles;
		} else {
			File dir = null;
			if (scanDir == null) {
				dir = Environment.getExternalStorageDirectory();
			} else {
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
				dir = new File(root + "/" + scanDir);
			}
			if (dir.listFiles() != null) {
				try {
					collectFiles(dir);
				} catch (IOException ex) {
					Log.w("EX", "ex--" + ex + ")");
					return new ArrayList();
				}
				return foundFiles;
			} else {
				Log.w("search", "listFiles() returned null (directory: " + dir + ")");
				return new ArrayList();
			}
		}
	}
}
