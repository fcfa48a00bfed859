/*
 * Gives the image servlets their shared set-up and MediaStore queries. The static block runs once
 * per class load: it records the external storage paths and makes the wallpaper, photo and
 * quavilix/images folders. init takes the resolver and Context that the embedding server stores as
 * servlet context attributes, so both queries need init to have run first. loadAlbumInfo fills an
 * album's count, name, path and list type for a category. countRecent counts images added within a
 * number of days. onHost keeps a URL only when its host is listed.
 */
package cn.quavilix.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;

import cn.quavilix.images.model.AlbumInfo;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Base for all image servlets. It holds the ContentResolver and Context handed over through
 * servlet context attributes, and creates the wallpaper, photo and quavilix/images directories
 * once per class load.
 */
public class BaseServlet extends HttpServlet{
	
	private static final long serialVersionUID = 3203085156267153962L;
	/**
	 * This field is static, so every servlet instance shares the resolver, and each call to init
	 * overwrites it.
	 */
	public static ContentResolver contentResolver = null;
	/**
	 * init dereferences the context at once, so a missing context attribute makes init throw
	 * NullPointerException.
	 */
	public Context context = null;
	
	private static File wallpaperDir;
	private static File photoDir;
	public static  final String externalStoragePath;
	public static  final String appImagesPath;

	/**
	 * Index 0, the external images table, is the one that loadAlbumInfo and countRecent query.
	 */
	Uri[] contentUris = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.INTERNAL_CONTENT_URI};
	static{
		
		wallpaperDir = new File(Environment.getExternalStorageDirectory(),"wallpaper");
		photoDir = new File(Environment.getExternalStorageDirectory(),"photo");
		
		if(!wallpaperDir.exists()){ wallpaperDir.mkdir(); }
		
		if(!photoDir.exists()){ photoDir.mkdir(); }
		
		externalStoragePath= Environment.getExternalStorageDirectory().getAbsolutePath();
		
		appImagesPath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/images";
		
		File f = new File(appImagesPath);
		// mkdir creates only the last level, so quavilix/images is created only if quavilix
		// already exists.
		if(!f.exists()){
			f.mkdir();
		}
		
	}

	
	@Override
	public void init(ServletConfig config) throws ServletException {
		
		super.init(config); 
		
		contentResolver = (ContentResolver)config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		
		context = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		
		String packageName = context.getApplicationInfo().packageName;
		
	}
		
	public final void loadAlbumInfo(AlbumInfo albumInfo, String category) {
		AlbumInfo album = albumInfo;
		String mCategoryName = "";
		String mListType = "";
		String projection[] = new String[] { Images.Media._ID,
				Images.Media.BUCKET_DISPLAY_NAME, Images.Media.BUCKET_ID,
				Images.Media.DATA };
		
		// The clause 1 = 2 matches no rows. Any category other than Camera or Wallpaper therefore
		// gets an empty cursor and takes the else branch, which sets count 0 and the external
		// storage path.
		String selectionDirNamesClause = "1 = 2 ";

		if ("Camera".equalsIgnoreCase(category)) {
			mCategoryName = "照相机";
			selectionDirNamesClause = "bucket_display_name in ('Camera','100MEDIA','100MSDCF','Pictures','Photo')";
			mListType = "listtype=all&value=Camera";
		}
		
		if ("Wallpaper".equalsIgnoreCase(category)) {
			mListType = "listtype=all&value=Wallpaper";
			mCategoryName = "壁纸";
			selectionDirNamesClause = " bucket_display_name like '%wallpaper%' and _data like '%sdcard/wallpaper%' ";
		}
		Log.d("images","selection="+selectionDirNamesClause);

		Cursor cur = contentResolver.query(contentUris[0], projection,
				selectionDirNamesClause, null, null);
		// A null cursor leaves the album fields as the caller set them.
		if (cur != null) {
			int icount = 0;
			// Only the first row's DATA path is used, with its file name cut off. For example,
			// /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera. The count, by contrast, is the
			// cursor's total row count.
			if (cur.moveToNext()) {
				icount = cur.getCount();
				album.count = "" + icount;
				album.name = mCategoryName;
				
				String filename = cur.getString(3);
				String mCategoryPath = filename.substring(0,
						filename.lastIndexOf('/'));
				
			  album.path = mCategoryPath;
               album.listType = mListType;     
				
			} else {
				album.count = "0";
				album.name = mCategoryName;
				album.path = externalStoragePath;
				album.listType = mListType;
			}
		}

		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * The url when it is on one of the catalogue's hosts, else null, which NetWorker answers as a
	 * failed fetch.
	 */
	static String onHost(String url, String... hosts) {
		try {
			// The host must equal a listed host exactly, so a subdomain of a listed host yields
			// null. A malformed URL also yields null.
			return java.util.Arrays.asList(hosts).contains(new java.net.URL(url).getHost()) ? url : null;
		} catch (java.net.MalformedURLException e) {
			return null;
		}
	}

	/**
	 * timeStr is spliced into the clause as a number of days. With "4", a row is kept when today's
	 * midnight minus its date_added, read as Unix seconds in local time, is under 4 days. The
	 * difference can be fractional and is negative for images added today.
	 */
	public final int countRecent(String timeStr) {  
	    String selection = "(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))"+"<"+timeStr;  
	    
	    Cursor cur = contentResolver.query(contentUris[0], null,
	                        selection, null, null);
	  // No cursor counts none; the cursor is closed once counted.
	  if (cur == null)
	    return 0;
	  int count = cur.getCount();
	  cur.close();
	  return count;
	}


}
