/*
 * Serves a JSON list of seven video categories: two header rows, a camera-folder row taken from
 * the media store's bucket grouping, three recent-window rows and an all-videos row, wrapped as
 * {"cata": [...]}. POST is handled the same way by delegating to doGet. Every query goes through
 * the static resolver set in BaseServlet.init, against the external video URI.
 */
package cn.quavilix.video;

import android.database.Cursor;
import android.provider.MediaStore.Video;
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

@SuppressWarnings("unchecked")
public class VideoDirList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		req.getParameter("rf");

		Log.d("video", "-----VideoDirList-------");

		List cateList = new ArrayList();
		ListItem cate1 = new ListItem();
		// Header rows use path "#" and query "-#-#-" as fixed markers with no count; ids "0" to
		// "6" follow list order.
		cate1.id = "" + 0;
		cate1.name = "录像";
		cate1.count = "";
		cate1.query = "-#-#-";
		cate1.path = "#";
		cateList.add(cate1);

		ListItem cate2 = new ListItem();
		cate2.id = "" + 1;
		cate2.name = "摄像机";
		// These defaults stay when no bucket matches a camera folder.
		cate2.count = "0";
		cate2.path = storageRoot + "/video";
		cate2.query = "listtype=folder&value=0";

		// closes the WHERE parenthesis so the selection carries a GROUP BY
		String sql = "group by (bucket_display_name ";
		// Returns one row per bucket, ordered by name: column 0 is the bucket id, 1 the display
		// name, 2 the video count and 3 a file path from that bucket.
		Cursor cursor = resolver.query(videoUris[0], new String[] {
				Video.Media.BUCKET_ID, Video.Media.BUCKET_DISPLAY_NAME,
				"count(_id) as num ", Video.Media.DATA }, " 1=1 ) " + sql,
				null, "bucket_display_name asc");
		boolean setDir = false;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);

				// Buckets are checked in name order until the first that matches a camera folder.
				if (!setDir) {
					int findCate2 = 0;
					for (String dir : cameraDirs) {
						// Matches when the bucket name appears inside a camera path, so a bucket
						// named "Camera" hits "/DCIM/Camera/".
						if (!dir.contains(name)) {
							findCate2++;
						} else {
							cate2.id = cursor.getString(0);
							cate2.count = cursor.getString(2);
							cate2.query = "listtype=folder&value=" + cate2.id;
							String fpath = cursor.getString(3);
							// Drops the file name, so "/sdcard/DCIM/Camera/a.mp4" becomes the
							// folder "/sdcard/DCIM/Camera"; a file directly under the root leaves
							// an empty string.
							fpath = fpath.substring(0, fpath.lastIndexOf('/'));

							if (TextUtils.isEmpty(fpath)) {
								fpath = storageRoot + "/video";
							}
							cate2.path = fpath;
							setDir = true;
							break;
						}
					}
				}

			}

		}
		cateList.add(cate2);

		ListItem cate3 = new ListItem();
		cate3.id = "" + 2;
		cate3.name = "视频库";
		cate3.count = "";
		cate3.query = "-#-#-";
		cate3.path = "#";
		cateList.add(cate3);

		ListItem cate4 = new ListItem();
		cate4.id = 0 + 3 + "";
		cate4.name = "最近三天";
		// Window lengths are passed as numeric strings into the SQL filter, and each query string
		// repeats the same number.
		cate4.count = countRecentVideos("4") + "";
		cate4.query = "listtype=all&value=4video";
		cate4.path = storageRoot + "/video";
		cateList.add(cate4);

		ListItem cate5 = new ListItem();
		cate5.id = "" + 4;
		cate5.name = "最近一周";
		cate5.count = countRecentVideos("8") + "";
		cate5.query = "listtype=all&value=8video";
		cate5.path = storageRoot + "/video";
		cateList.add(cate5);

		ListItem cate6 = new ListItem();
		cate6.id = "" + 5;
		cate6.name = "最近一月";
		cate6.count = countRecentVideos("31") + "";
		cate6.query = "listtype=all&value=31video";
		cate6.path = storageRoot + "/video";
		cateList.add(cate6);

		ListItem cate7 = new ListItem();
		cate7.id = "" + 6;
		cate7.name = "全部视频";
		int count = 0;
		// Counts every row at the external video URI, with no filter.
		count += resolver.query(videoUris[0], null, null, null, null)
				.getCount();
		cate7.count = "" + count;
		cate7.query = "listtype=all&value=all";
		cate7.path = storageRoot + "/video";
		cateList.add(cate7);

		String retStr = "{\"cata\":" + JSONValue.toJSONString(cateList) + "}";

		out.print(retStr);
		out.flush();
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}
}
