/*
 * Lists ebook files as JSON for one of two request types. listtype=search walks each folder of the
 * "ebookdir" preference recursively and keeps ebooks whose name contains the keyword. listtype=dir
 * lists one folder below the SD card, or every preference folder when value is "sdcard". Both
 * paths turn file paths into BookEntry records with name, formatted size, extension, icon,
 * modification time and a sequential id. Any other request, and a dir value that resolves outside
 * the SD card, gets an empty list.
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

public class EbookList extends BaseServlet{

	private static final long serialVersionUID = 1L;
	/**
	 * Uses the same "mata" key as the filled responses, so clients read one shape either way.
	 */
	private static String emptyMeta = "{\"mata\":[]}";
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter w = resp.getWriter();
	    
	    Log.d("ebooks", "---------EbookList-----------");
	    
	    String listtype = req.getParameter("listtype");
	    String value = req.getParameter("value");
	    // The search keyword is read from the same value parameter as the folder name.
	    String keyword = req.getParameter("value");
	    
	    String rf = req.getParameter("rf");
	    

	    Log.d("ebooks", "listtype=" + listtype + ",value=" + value + ",rf=" + rf);
	    // A search with an empty keyword is not handled here and falls through to the empty reply
	    // below.
	    if("search".equalsIgnoreCase(listtype) && !TextUtils.isEmpty(keyword)) {
	    	Log.d("ebooks", "search-now");

	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    	String bookdirs = settings.getString("ebookdir", "EBOOK");
	    	
	    	String[] dirs = bookdirs.split(";");
	    	List<String> medata = new ArrayList<String>();
	    	for(String s: dirs) {
	    		// Results follow the preference's folder order; a file inside two listed folders,
	    		// such as "EBOOK;EBOOK/sub", appears twice.
	    		medata.addAll(searchEbooks(keyword, s));
	    	}
	    	
	    	List<BookEntry> mata = new ArrayList<BookEntry>();
			
			BookEntry meta = null;
			File file = null;
			String type;
			
			int id = 0;
			for(String s: medata) {
				meta = new BookEntry();
				file= new File(s);
			
				meta.name = file.getName();
				// The length passes through a decimal string into an int, so a file over
				// 2147483647 bytes makes Integer.valueOf throw NumberFormatException.
				meta.size = Formatter.formatFileSize(context, Integer.valueOf("" + file.length()).intValue());
				// Takes the text after the last dot, so "a.b.epub" gives "epub"; search results
				// always contain a dot because collectFiles skips names without one.
				type = file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
				
				meta.type = type;
				// Unlike the dir listing below, .docx keeps its own icon name here.
				meta.icon = "/icons/" + type + ".png";
				meta.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
				meta.path = s;
				meta.id = "" + id++;
				
				mata.add(meta);
			} 
			
			w.print("{\"mata\":" + JSONValue.toJSONString(mata) + "}");
			w.flush();
			return;
	    } 
	    
	    List<String> medata = new ArrayList<String>();
	    if("dir".equalsIgnoreCase(listtype)) {
	    	List<String> exNames = new ArrayList<String>();
			
			for(String e: ebookExtensions) {
				exNames.add(e);
			}
			
			// "sdcard" is a keyword rather than a folder name and means all preference folders
			// together.
			if("sdcard".equalsIgnoreCase(value)) {
				
				Log.d("ebooks", "sdcard-now");
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				String bookdirs = settings.getString("ebookdir", "EBOOK");
				
				String[] dirs = bookdirs.split(";");
				for(String s: dirs) {
					// A folder that the scanner cannot read (null) adds nothing.
					List<String> found = SDCardFileSanner.sanning(exNames, s);
					if(found != null)
						medata.addAll(found);
				}
				
			} else {
				// A null value skips the containment check and goes to the scanner as is.
				if(value != null && !isInsideSdcard(value)) {
					Log.e("ebooks", "listtype=" + listtype + ",dir="
							+ value);
					w.print(emptyMeta);
					w.flush();
					return;
				}
				medata = SDCardFileSanner.sanning(exNames, value);
				// A folder that the scanner cannot read gives the empty list.
				if(medata == null)
					medata = new ArrayList<String>();
			}
		}else {
			// Reached for a missing or unknown listtype and for a search without a keyword.
			Log.e("ebooks", "listtype=" + listtype + ",dir="
					+ value);
			w.print(emptyMeta);
			w.flush();
			return;
		}
	    
	    List<BookEntry> mata = new ArrayList<BookEntry>();
		
	    BookEntry meta = null;
		File file = null;
		String type;
		int id = 0;
		
		for(String s: medata) {
			meta = new BookEntry();
			file= new File(s);
		
			meta.name = file.getName();
			meta.size = Formatter.formatFileSize(context, Integer.valueOf("" + file.length()).intValue());
			// For a name without a dot, lastIndexOf gives -1, so the whole name becomes the type.
			type = file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
			
			meta.type = type;
			// .doc and .docx share one icon
			if(type.contains("doc"))
				meta.icon = "/icons/" + "doc" + ".png";
			else
				meta.icon = "/icons/" + type + ".png";
			meta.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
			meta.path = s;
			// Ids restart at 0 on each request and follow the scanner's order.
			meta.id = "" + id++;
			
			mata.add(meta);
		} 
		
		w.print("{\"mata\":" + JSONValue.toJSONString(mata) + "}");
		w.flush();
		return;
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}
	
	// tells whether dir, taken relative to the SD card, resolves to a folder on the SD card
	private static boolean isInsideSdcard(String dir) throws IOException {
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		File base = new File(sdcard).getCanonicalFile();
		File target = new File(sdcard + "/" + dir).getCanonicalFile();
		// Both paths are canonical, with ".." and symbolic links resolved, and target's parents
		// are climbed looking for the SD card root. For example "books/../EBOOK" reaches the root
		// and is accepted, while "../x" resolves beside the root, never meets it and gives false.
		for(File f = target; f != null; f = f.getParentFile()) {
			if(f.equals(base))
				return true;
		}
		return false;
	}

	/**
	 * State shared by collectFiles. searchEbooks resets all three fields on every call, one search
	 * at a time.
	 */
	private static List<String> foundFiles = null;
	private static String keyword = null;
	private static List<String> extensions = null;

	// walks the tree below parent and collects ebooks whose name contains the keyword
	private static void collectFiles(File parent) throws IOException {
		File[] folders = parent.listFiles();
        if (folders == null) {
            Log.w("search", "listFiles() returned null (directory: " + parent + ")");
            return;
        }
        for (File f : parent.listFiles()) {
            if (f.isDirectory()) {
            	collectFiles(f);
            } else if (f.isFile()) {
                final String fileName = f.getName();
                
                // A file without any dot has no extension to match and is skipped.
                if(!fileName.contains("."))
                	continue;
                
                int fileNameLen = fileName.length();
                //get last ".xxx"
                String suffix = fileName.substring(fileName.lastIndexOf("."), fileNameLen);

                if (extensions.contains(suffix)) {
                    // The keyword match is a case-sensitive substring test.
                    if (fileName.contains(keyword))
                    	foundFiles.add(f.getAbsolutePath());
                }
            }
        }
		
	}
	
	/**
	 * Synchronized on the class because the static fields above hold one search's state;
	 * collectFiles must only run inside this call.
	 */
	private static synchronized List<String> searchEbooks(String keyword, String dir) {

		foundFiles = new ArrayList<String>();
		EbookList.keyword = keyword;
		extensions = new ArrayList<String>();

		for(String e: ebookExtensions) {
			extensions.add(e);
		}

		if (TextUtils.isEmpty(keyword)) {
			return foundFiles;
		}
	        
		File parent = null;
		// A null folder searches the whole SD card; otherwise dir is taken relative to the SD
		// card.
		if(dir == null) {
	    	parent = Environment.getExternalStorageDirectory();
		}else {
			String sdcard =  Environment.getExternalStorageDirectory().getAbsolutePath();
			parent = new File(sdcard + "/" + dir);
		}
		
	    // A missing or unreadable start folder gives an empty list without walking.
	    File[] folders = parent.listFiles();
        if (folders == null) {
            Log.w("search", "listFiles() returned null (directory: " + parent + ")");
            return new ArrayList<String>();
        }
        
        try {
            collectFiles(parent);
        } catch (IOException e) {
            Log.w("EX", "ex--" + e + ")");
            return new ArrayList<String>();
        }

		return foundFiles;
	}
}
