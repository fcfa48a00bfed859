/*
 * Answers a request with a JSON object whose cata array lists seven video categories in a fixed
 * order. Two entries act as headings with placeholder query and path. A camera entry is filled
 * from the first MediaStore bucket that matches a known camera folder. Three entries hold
 * recent-day counts from countRecentVideos, and the last holds a total count. All counts come from
 * the external video URI through the resolver set in BaseServlet.init, so init must run before a
 * request is served.
 */
package cn.quavilix.video;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.video.model.ListItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * Servlet that returns a list of all available folders
 */
public class VideoDirList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer;

		writer = response.getWriter();
		String readfile = request.getParameter("rf");

		Log.d("video", "-----VideoDirList-------");

		String json = "";
		List<ListItem> listvo = new ArrayList<ListItem>();
		Cursor cc;
		// Entries with query -#-#- and path # carry no count and point at no folder.
		ListItem recentVO = new ListItem();
		recentVO.id = "" + 0;
		recentVO.name = "录像";
		recentVO.count = "";
		recentVO.query = "-#-#-";
		recentVO.path = "#";
		listvo.add(recentVO);

		ListItem cameraVO = new ListItem();


		// These defaults stay when no bucket matches: count 0 and query value 0.
		cameraVO.id = "" + 1;
		cameraVO.name = "摄像机";
		

		cameraVO.count = "" + 0;
		String cameraPath = storageRoot + "/video";
		cameraVO.path = cameraPath;
		cameraVO.query = "listtype=folder&value=" + 0;

		// The selection closes the provider's parentheses and slips in a group by, so each row is
		// one bucket with its id, its name, its video count as num and one file path, sorted by
		// name.
		cc = resolver.query(videoUris[0],
				new String[] { "bucket_id","bucket_display_name",
				"count(_id) as num ","_data" },
				 " 1=1 ) group by (bucket_display_name ", null,
				"bucket_display_name asc");
		// This becomes true at the first bucket that matches a camera folder, which fills the
		// camera entry.
		boolean isCamera = false;
		
		if (cc != null) {
			while (cc.moveToNext()) {
				String bucket_display_name = cc.getString(1);
				
				if (!isCamera){
					int k=0;
					for(String s:cameraDirs){
						// A bucket matches when its name is a substring of a camera path, e.g.
						// Camera in /DCIM/Camera/; since names are sorted, the first matching
						// bucket wins.
						if (!s.contains(bucket_display_name)){
							k++;
							continue;
						}
						isCamera=true;
						cameraVO.id = cc.getString(0);
						cameraVO.count = cc.getString(2);
						cameraVO.query = "listtype=folder&value="
								+ cameraVO.id;
						String data = cc.getString(3);
						// Drops the file name, e.g. /sdcard/DCIM/Camera/a.mp4 gives
						// /sdcard/DCIM/Camera; an empty result falls back to the default path.
						data = data.substring(0, data.lastIndexOf('/'));
						if (TextUtils.isEmpty(data))
							data = cameraPath;
						cameraVO.path = data;
						break;
					}
				}
			}
			cc.close();
		}
		listvo.add(cameraVO);
		ListItem FavoriteVO = new ListItem();
		FavoriteVO.id = "" + 2;
		FavoriteVO.name = "视频库";
		FavoriteVO.count = "";
		FavoriteVO.query = "-#-#-";
		FavoriteVO.path = "#";
		listvo.add(FavoriteVO);
		ListItem recent3dayVO = new ListItem();
		recent3dayVO.id = "" + 3;
		recent3dayVO.name = "最近三天";
		// The count test is a strict less-than, so 4, 8 and 31 are passed for three days, a week
		// and a month.
		recent3dayVO.count = countRecentVideos("4") + "";
		recent3dayVO.query = "listtype=all&value=4video";
		recent3dayVO.path = storageRoot + "/video";
		listvo.add(recent3dayVO);
		ListItem recentweekVO = new ListItem();
		recentweekVO.id = "" + 4;
		recentweekVO.name = "最近一周";
		recentweekVO.count = countRecentVideos("8") + "";
		recentweekVO.query = "listtype=all&value=8video";
		recentweekVO.path = storageRoot + "/video";
		listvo.add(recentweekVO);
		ListItem recentMonthVO = new ListItem();
		recentMonthVO.id = "" + 5;
		recentMonthVO.name = "最近一月";
		recentMonthVO.count = countRecentVideos("31") + "";
		recentMonthVO.query = "listtype=all&value=31video";
		recentMonthVO.path = storageRoot + "/video";
		listvo.add(recentMonthVO);

		ListItem allVideosVO = new ListItem();
		allVideosVO.id = "" + 6;
		allVideosVO.name = "全部视频";

		// Counts every row of the external video URI, with no filter.
		cc = resolver.query(videoUris[0], null, null, null, null);
		allVideosVO.count = cc.getCount() + 0 + "";
		cc.close();
		allVideosVO.query = "listtype=all&value=all";
		allVideosVO.path = storageRoot + "/video";
		listvo.add(allVideosVO);

		json = "";
		Object jsonObject = listvo;
		
		
		// json-simple turns the list into a JSON array, which is wrapped under the key cata.
		json += "{\"cata\":";
		json += JSONValue.toJSONString(jsonObject);
		json += "}";
		

		writer.print(json);
		writer.flush();
	}

	/**
	 * POST is served the same way as GET.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

}
