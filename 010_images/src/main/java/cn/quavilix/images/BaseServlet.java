/*
 * Base servlet for serving device images. At class load it makes sure the wallpaper, photo and app
 * image folders exist on external storage. init takes a ContentResolver and Context from servlet
 * context attributes set by the host container. countRecent and loadAlbumInfo query the external
 * MediaStore images table, so init must run first, as contentResolver stays null until then.
 */
package cn.quavilix.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import cn.quavilix.images.model.AlbumInfo;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {

	/**
	 * 支持的图片库
	 */
	Uri[] contentUris = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Images.Media.INTERNAL_CONTENT_URI };

	private static File wallpaperDir;

	private static File photoDir;

	public static final String externalStoragePath; 
	public static final String appImagesPath; 
	static {
		/**
		 * 支持的图片扩展名
		 */
		String[] imageSuffix = { ".jpg", ".png" };
		/**
		 * 主要的图片集合
		 */
		String[] cameraBucketNames = { "Camera", "100MEDIA", "100MSDCF", "Pictures" , "Photo" };
		wallpaperDir = new File(Environment
				.getExternalStorageDirectory(), "wallpaper");
		photoDir = new File(Environment
				.getExternalStorageDirectory(), "photo");
		if (!wallpaperDir.exists()) {
			wallpaperDir.mkdir();
		}
		if (!photoDir.exists()) {
			photoDir.mkdir();
		}
		externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		appImagesPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/images";
		File appImagesDir = new File(appImagesPath);
		// mkdir makes only the last path segment, so this succeeds only when the quavilix folder
		// already exists.
		if(!appImagesDir.exists()){
			appImagesDir.mkdir();
		}
		
	}

	private static final long serialVersionUID = 3203085156267153962L;

	/**
	 * Static, so it is shared by every servlet instance, and each init call overwrites it.
	 */
	public static ContentResolver contentResolver = null;

	public Context context = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		contentResolver = (ContentResolver) config.getServletContext()
				.getAttribute("org.mortbay.ijetty.contentResolver");
		context = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
		// A missing context attribute makes this lookup throw NullPointerException.
		String packageName= context.getApplicationInfo().packageName;


	}

	/**
	 * 统计最近的最近的 天数有多少张图片
	 * 
	 * @param day
	 *            天数
	 * @return 最近几天内有多少张图
	 */
	public final int countRecent(String day) {

		// Keeps rows whose date_added, in Unix seconds and shifted to local time, lies fewer than
		// day days before today's date. The day string is cast to REAL, so "7" keeps differences
		// under 7.0.
		Cursor mCursor = contentResolver.query(contentUris[0], null,
				"(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<CAST(? AS REAL)",
				new String[] { day }, null);
		return mCursor.getCount();
	}

	/**
	 * 加载专辑信息
	 * 
	 * @param type
	 *            专辑类型
	 */
	@SuppressWarnings("deprecation")
	public final void loadAlbumInfo(AlbumInfo albumInfo, String type) {
		Cursor mCursor;
		String[] IMAGE_PROJECTION = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA };
		String title = "";
		String id = "";
		// Always false, so an unknown type matches no rows and ends in the count 0 branch with an
		// empty title and id.
		String selection = "1 = 2 ";
		if ("Camera".equalsIgnoreCase(type)) {
			selection = "bucket_display_name in ('Camera','100MEDIA','100MSDCF','Pictures','Photo')";
			title = "照相机";
			id = "listtype=all&value=Camera";
		}

		if ("Wallpaper".equalsIgnoreCase(type)) {
			// Both the bucket name and the file path must match.
			selection = " bucket_display_name like '%wallpaper%' and _data like '%sdcard/wallpaper%' ";
			title = "壁纸";
			id = "listtype=all&value=Wallpaper";
		}
		Log.d("images", "selection=" + selection);
		mCursor = contentResolver.query(contentUris[0], IMAGE_PROJECTION,
				selection, null, null);

		if (mCursor != null) {
			// Moving to the first row reads its path, while getCount still gives the total number
			// of rows.
			if (mCursor.moveToNext()) {

				albumInfo.count = mCursor.getCount() + "";
				albumInfo.title = title;
				String path = mCursor.getString(3);

				// Column 3 is DATA, so "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
				albumInfo.path = path.substring(0, path.lastIndexOf('/'));
				albumInfo.params = id;
			} else {
				albumInfo.count = "0";
				albumInfo.title = title;
				// With no match, the album points at the storage root.
				albumInfo.path = externalStoragePath;
				albumInfo.params = id;
			}

		}
		if (mCursor != null) {
			mCursor.close();
		}

	}

}
