/*
 * Lists images from the external MediaStore table as {"mata": [...]}, chosen by the listtype and
 * value parameters. A missing listtype gives an empty list. search matches display names. all
 * selects every image, the Camera or Wallpaper buckets, or images added within a number of days.
 * Any other listtype reads value as bucket ids. Every listing except search is paged 16 rows at a
 * time by st. queryImages turns each cursor row into an ImageInfo.
 */
package cn.quavilix.images;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.images.model.ImageInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class ImageList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * This is written when listtype is missing and has the same mata shape as a real result.
	 */
	private static String emptyJson ="{\"mata\":[]}";
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		doPost(req,resp);
		
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();
	
		Log.d("images","-----imagesList-------");
		String listtype = req.getParameter("listtype");
		
		String value = req.getParameter("value");
		
		String rf = req.getParameter("rf");
		
		String st = req.getParameter("st");
		
		// st is a zero-based page number. A non-numeric value makes parseInt throw
		// NumberFormatException.
		int page = Integer.parseInt(TextUtils.isEmpty(st)?"0":st);
		
		// page<<4 equals page times 16. For example, st=2 gives "_id desc limit 32,16", which is
		// rows 33 to 48, newest first.
		String ORDER_BY = Images.Media._ID + " "+ "desc"+" limit "+(page<<4)+",16";
		
		Log.d("images","listtype="+listtype
				+" ,value ="+value
				+",rf="+rf
				+",ORDER_BY="+ORDER_BY);
		if(TextUtils.isEmpty(listtype)){
			
			writer.print(emptyJson);
			
		}else if("search".equalsIgnoreCase(listtype)){
			
			android.util.Log.d("images","listType=search ,value"+value);
			List<ImageInfo> recentMediaList = new ArrayList<ImageInfo>();
			
			// quotes are doubled so the value stays inside the SQL string literal
			String selection = Images.ImageColumns.DISPLAY_NAME+" like '%"+(value == null ? null : value.replace("'", "''"))+"%' ";
			
			// Search passes no ORDER_BY, so its results are neither sorted nor limited to a page.
			queryImages(contentUris[0],selection,recentMediaList,null);

			
				writer.print("{\"mata\":" + JSONValue.toJSONString(recentMediaList) + "}");
				writer.flush();
				return;
			
		}else{
		
		List<ImageInfo> imagesList = new ArrayList<ImageInfo>();
		
		String selection="";
		// A value such as 8pic reaches the last branch. The text before "pic" is 8, and stripping
		// non-digits keeps a digits-only bound, giving the clause ...<8. A value without "pic"
		// makes indexOf return -1, so substring throws.
		if("all".equalsIgnoreCase(listtype)){
			if("all".equalsIgnoreCase(value)){
				 selection = null;
			}else if("Camera".equalsIgnoreCase(value)){
				 selection = "bucket_display_name in ('Camera','100MEDIA','100MSDCF','Pictures','Photo')";
			}else if("Wallpaper".equalsIgnoreCase(value)){
				 selection = "bucket_display_name like '%wallpaper%' and _data like '%sdcard/wallpaper%' ";
			}else{
				 // only the day count before "pic" is kept
				 selection = "(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))"+"<"+value.substring(0,value.indexOf("pic")).replaceAll("[^0-9]", "");  
			}
			
		}else{
			
			// value is a comma separated list of bucket ids
			selection = "bucket_id" + " in ("+ (value == null ? null : value.replaceAll("[^0-9,-]", "")) +")";
			
		}
			
		// In the bucket branch, characters other than digits, commas and minus signs are removed.
		// For example, "12,-34x" becomes bucket_id in (12,-34), and a missing value gives in
		// (null), which matches no rows.
		List<ImageInfo> mediaList = queryImages(contentUris[0],selection,imagesList,ORDER_BY);
		android.util.Log.d("images", "imagesize = " + mediaList.size());
		writer.print("{\"mata\":" + JSONValue.toJSONString(mediaList) + "}");
		writer.flush();
	}
			
	}

	/**
	 * Appends one ImageInfo per cursor row to the caller's list and returns that same list; a null
	 * cursor leaves it unchanged. Columns are read by their position in IMAGECOLUMNS, so
	 * reordering the array shifts indices 0, 1, 3, 4, 5 and 6.
	 */
	private List<ImageInfo> queryImages(Uri contentUri, String selection, List<ImageInfo> imagesList,String ORDER_BY){
		
		android.util.Log.d("images","Using contenturi: ");
		
		String IMAGECOLUMNS[] = new String[]{
				Images.Media._ID,
				Images.Media.DATA,
				Images.Media.DISPLAY_NAME,
				Images.Media.TITLE,
				Images.Media.MIME_TYPE,
				Images.Media.SIZE,
				Images.Media.DATE_TAKEN,
				Images.Media.DATE_MODIFIED,
				Images.Media.BUCKET_DISPLAY_NAME,
				Images.Media.BUCKET_ID
				};
		Cursor cur = contentResolver.query(contentUri,
				IMAGECOLUMNS, selection, null,	ORDER_BY);
		if (cur != null) {
			android.util.Log.d("images","cur.count: "+ cur.getCount());
			while (cur.moveToNext()) {
				ImageInfo media = new ImageInfo();
				media.id = String.valueOf(cur.getLong(0));
				media.title = cur.getString(3);;
				media.mimeType = cur.getString(4);;
				// formatFileSize needs the Context set in init to turn the byte count into
				// readable text.
				media.size = android.text.format.Formatter.formatFileSize(context,
						cur.getLong(5));
				// DATE_TAKEN is in milliseconds.
				media.date = DateFormat.format("yyyy-MM-dd HH:mm:ss",
						cur.getLong(6)).toString();
				
				// mediaId carries the same _id value as id.
				media.mediaId=String.valueOf(cur.getLong(0));
			    media.path = cur.getString(1);
			    
				imagesList.add(media);
						
			}
			cur.close();
		}

		
		return imagesList;
		
	}
	
}
