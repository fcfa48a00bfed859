package cn.quavilix.audio;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * Lists the main ringtone directory.
 */
public class RingtonesDirList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		// Encoding is set before getWriter so the writer it returns uses UTF-8.
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter os = resp.getWriter();
		
		Log.d("audio","-------RintonesDirList----------");
		
		String requestUrl = req.getRequestURL().toString();
		String json_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/resourcering/adm_ring.json";
		
		//from pc		
		if (requestUrl.contains("127.0.0.1")) {
			Log.d("audio", "from pc -- 127.0.0.1 ");
			
			// The local branch never consults the dated cache or the network, and a failed read
			// here escapes doPost as an IOException.
			String jsondata = FileUtils.readFileToString(new File(json_path));
			Log.d("audio", "jsonlocaldata="+jsondata);
			os.print(jsondata);
			os.flush();
			return;
		}
		
		//~~~~~~~~~~~~~~~~~~~~~~~~~~ from Remote ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
		// The date in the name gives one cache file per day, adm_ring_<yyyy_MM_dd>.json, so each
		// new day starts with a miss.
		String today = dateFormat.format(new Date(System.currentTimeMillis()));

		String cacheFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/quavilix/resourcering/adm_ring_"+today+".json";		
		
		//check is exist adm_ring json file
		try{
		    String jsoncachedata = FileUtils.readFileToString(new File(cacheFilePath));
		    // A missing file is caught below. Content of five characters or fewer is treated the
		    // same way, and both continue to the fetch.
		    if(!TextUtils.isEmpty(jsoncachedata)&& jsoncachedata.length()>5){
		    	Log.d("audio", "jsoncachedata="+jsoncachedata);
		    	os.print(jsoncachedata);
				os.flush();
				return;
		    }		    
		}catch(IOException ex){
			Log.e("audio", "jsoncachedata("+cacheFilePath+") is null,pls go on to visit the web_out_api");
		}
		
		String outValue = "http://www.media-catalog.example/ring/dir2.txt";
		Log.d("audio", "outValue="+outValue);
		String jsonContent = NetWorker.fetchContent(outValue);
		Log.d("audio", "outJsonData="+jsonContent);		
		
		// A "-1" reply, matched ignoring case, sends the fixed fallback body and returns before
		// any cache thread starts, so the next request retries the network.
		if("-1".equalsIgnoreCase(jsonContent)){		
			Log.e("audio", "outJsonData="+jsonContent);		
			
			jsonContent = "[默认的分类json]";
			Log.d("audio", "outJsonData="+jsonContent);		
			os.print(jsonContent);
			os.flush();
			
			return;
		}
		
		Log.d("audio", "outJsonData="+jsonContent);		
		os.print(jsonContent);		
		os.flush();
		
		//start RingtonesDirCacheThread to write content			
		RingtonesDirCacheThread cache = new RingtonesDirCacheThread(cacheFilePath, jsonContent);		
		// Started only after the flush, with the same dated path that the cache check above reads
		// on later requests that day.
		cache.start();
		
	}
}
