/*
 * Serves the wallpaper category list as JSON, using a cache file that lasts one day. Loopback
 * requests get the fixed lbz_wallpaper.json. Other requests first try today's
 * lbz_wallpaper_yyyy_MM_dd.json and call the remote category API only on a miss. buildCategoryUrl
 * fills that API's query with the device's brand, model, manufacturer, screen layout and screen
 * size. A fetched reply is written out and then saved by LoveBiZhiDirCacheWriter. A -1 result
 * gives a fixed one-category reply, which is not cached.
 */
package cn.quavilix.images;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class LoveBiZhiDir extends BaseServlet {
	private static final long serialVersionUID = 1L;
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
		Log.d("images", "-------LoveBiZhiDir----------");
		
		String requestUrl = req.getRequestURL().toString();
		
		String pathName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcewallpaper/"+"lbz_wallpaper.json";
		
		// The loopback test is a substring match on the full request URL. If the local file is
		// missing, an IOException leaves doPost without writing a body.
		if(requestUrl.contains("127.0.0.1")){
			Log.d("images","from pc -- 127.0.0.1 ");
			String jsonlocaldata = FileUtils.readFileToString(new File(pathName));
			Log.d("images","jsonlocaldata="+jsonlocaldata);
			writer.print(jsonlocaldata);
			writer.flush();
		}else{
			
		Date date = new Date(System.currentTimeMillis());
		// The stamp uses the default time zone, so a new cache file name begins at local midnight.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

		String dateStamp = dateFormat.format(date);
		
		String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcewallpaper/"+"lbz_wallpaper_"+dateStamp+".json";
		
		try {
			
			String jsoncachedata = FileUtils.readFileToString(new File(cachePath));
			// A cache file of five characters or fewer counts as a miss. A missing file also
			// counts as a miss: its IOException is logged and swallowed, so the fetch goes ahead.
			if(!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length()>5){
				Log.d("images","jsoncachedata="+jsoncachedata);
				writer.print(jsoncachedata);
				writer.flush();
				return;
			}
		} catch (IOException e) {
				Log.e("images","jsoncachedata("+cachePath+") is null,pls go on to visit the web_out_api");
		}
		String aibizhiAPI = buildCategoryUrl();
		
		Log.d("images","aibizhiAPI="+aibizhiAPI);
		
		String result = NetWorker.fetch(aibizhiAPI);
		
		Log.d("images","outJsonData="+result);
		
		if("-1".equalsIgnoreCase(result))
		{
			Log.e("images","outJsonData="+result);	
		
			result = "{'category': [{'name': '示例图库'," +
					"'api': 'http://partner.lovebizhi.com/quavilix.php?a=detail&model_id=100&id=1'}]}";
			Log.d("images","outJsonData="+result);
			writer.print(result);
			writer.flush();
			
		}else{
			
			Log.d("images","outJsonData="+result);
			writer.print(result);
			writer.flush();

			// The reply is flushed before the cache write starts on its own thread, so the
			// response does not wait for the disk.
			new LoveBiZhiDirCacheWriter(cachePath, result).start();
		}
		
	}
	}

	private String buildCategoryUrl(){
		
		String brand;// 手机品牌
		String  model;// 手机型号
		String manufacturer;// 手机制造商
		String  width;// 屏幕的宽度
		String height;// 屏幕的高度
		String screenlayout;// 屏幕的类型
		Display display;
		DisplayMetrics dm;
		int rs;
		model=android.os.Build.MODEL;
		brand=android.os.Build.BRAND;
		manufacturer=android.os.Build.MANUFACTURER;
		// screenLayout is the raw bit field of the configuration, sent as its decimal value.
		rs=context.getResources().getConfiguration().screenLayout;
		screenlayout = String.valueOf(rs);
		WindowManager mWindowMgr=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		display=mWindowMgr.getDefaultDisplay();
		dm=new DisplayMetrics();
		
		try {
			// On API 13 and up, getRealMetrics is looked up by reflection to get the full screen
			// size. If the method is absent or the call fails, the catch falls back to getMetrics.
			if (android.os.Build.VERSION.SDK_INT>=13){
				Method mtd=display.getClass().getMethod("getRealMetrics",DisplayMetrics.class);
				mtd.invoke(display,dm);
			}else{
			 display.getMetrics(dm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			display.getMetrics(dm);
		}
	
		height=String.valueOf(dm.heightPixels);
		width=String.valueOf(dm.widthPixels);
	
		// os_version and android_apilevel are fixed strings, not read from the device. Brand,
		// model and manufacturer are inserted URL-encoded, as they may hold blanks.
		String aibizhiAPI = "http://partner.lovebizhi.com/quavilix.php?a=category&platform=android"
				+"&brand="
				+Uri.encode(brand)
				+"&model="
				+Uri.encode(model)
				+"&manufacturer="
				+Uri.encode(manufacturer)
				+"&os_version=2.2"
				+"&android_apilevel=8"
				+"&android_screenlayout="
				+screenlayout
				+"&screen_width="
				+width
				+"&screen_height="
				+height;
		
		return aibizhiAPI;
		
	}
}
