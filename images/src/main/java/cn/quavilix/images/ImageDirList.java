/*
 * Builds the album catalogue as {"cata": [...]}, with eight entries given ids 0 to 7. Entries 0
 * and 3 are fixed placeholders with path "#". The Camera and Wallpaper albums are filled by
 * loadAlbumInfo, three recent albums are counted by countRecent, and the last entry counts the
 * whole external images table. Each listType carries the listtype and value parameters that
 * ImageList understands for listing that album. doPost hands over to doGet.
 */
package cn.quavilix.images;

import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import cn.quavilix.images.model.AlbumInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class ImageDirList extends BaseServlet {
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
		PrintWriter writer = resp.getWriter();
		
		String reloadFlag = req.getParameter("rf");
		Log.d("images","-----ImageDirList-------");
		List<AlbumInfo> alumsList = new ArrayList<AlbumInfo>();

		AlbumInfo album = new AlbumInfo();
		album.id = "" + 0;
		album.name = "图片";
		album.count = "-1";
		album.listType = "-#-#-";
		album.path = "#";
		alumsList.add(album);
		
		AlbumInfo cameraAblum = new AlbumInfo();
		cameraAblum.id = "" + 1;
		loadAlbumInfo(cameraAblum,"Camera");
		alumsList.add(cameraAblum);
		
		AlbumInfo wallpaperAblum = new AlbumInfo();
		wallpaperAblum.id = "" + 2;
		loadAlbumInfo(wallpaperAblum,"Wallpaper");
		// This overrides the path that loadAlbumInfo set, so the wallpaper album always names the
		// wallpaper folder, even when the query found no rows.
		wallpaperAblum.path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/wallpaper";
		alumsList.add(wallpaperAblum);
		
		AlbumInfo favoriteAblum = new AlbumInfo();
		favoriteAblum.id = "" + 3;
		favoriteAblum.name = "图库";
		favoriteAblum.count = "";
		favoriteAblum.listType = "-#-#-";
		favoriteAblum.path = "#";
		alumsList.add(favoriteAblum);

		AlbumInfo recent3DaysAblum = new AlbumInfo();
		recent3DaysAblum.id = "" + 4;
		recent3DaysAblum.name = "最近三天";
		// Each day count is one above the span in the field name: "4" for 3 days, "8" for a week,
		// "31" for a month. countRecent keeps only differences strictly below the count.
		recent3DaysAblum.count = "" + countRecent("4");
		recent3DaysAblum.listType = "listtype=all&value=4pic";//mListType
		recent3DaysAblum.path = externalStoragePath+"/photo";//mCategoryPath
		alumsList.add(recent3DaysAblum);

		AlbumInfo recentWeekAblum = new AlbumInfo();
		recentWeekAblum.id = "" + 5;
		recentWeekAblum.name = "最近一周";
		recentWeekAblum.count = "" + countRecent("8");
		recentWeekAblum.listType = "listtype=all&value=8pic";//mListType
		recentWeekAblum.path = externalStoragePath+"/photo";//mCategoryPath
		alumsList.add(recentWeekAblum);

		AlbumInfo recentMonthAblum = new AlbumInfo();
		recentMonthAblum.id = "" + 6;
		recentMonthAblum.name = "最近一月";
		recentMonthAblum.count = "" + countRecent("31");
		recentMonthAblum.listType = "listtype=all&value=31pic";//mListType
		recentMonthAblum.path = externalStoragePath+"/photo";//mCategoryPath
		alumsList.add(recentMonthAblum);

		AlbumInfo allPicturesAblum = new AlbumInfo();
		allPicturesAblum.id = "" + 7;
		allPicturesAblum.name = "全部图片";
		
		// The query is unfiltered, so its row count is the all-pictures total.
		Cursor cur = contentResolver.query(contentUris[0], null,null,null, null);
		int icount = 0 + cur.getCount();
		cur.close();
		allPicturesAblum.count = "" + icount;
		allPicturesAblum.listType = "listtype=all&value=all";//mListType
		allPicturesAblum.path = externalStoragePath+"/photo";//mCategoryPath
		alumsList.add(allPicturesAblum);
		// JSONValue serialises only the list, so the cata wrapper object is built by hand around
		// it.
		writer.print("{\"cata\":" + JSONValue.toJSONString(alumsList) + "}");
		writer.flush();
	}


	
}
