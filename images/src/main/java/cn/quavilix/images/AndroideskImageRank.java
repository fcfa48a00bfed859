package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class AndroideskImageRank extends BaseServlet {

	private static final long serialVersionUID = 1L;
	private String result = ""; 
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
		Log.d("images", "-------AndroideskImageRank----------");
		
		String requestUrl = req.getRequestURL().toString();
		
		String pathName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcewallpaper/"+"androidesk_img_hot.json";
		
	// The loopback test is a substring match on the whole request URL. If the local file is
	// missing, readFileToString throws an IOException, which leaves doPost without writing a body.
	if(requestUrl.contains("127.0.0.1")){
			Log.d("images","from pc -- 127.0.0.1 ");
			String jsonlocaldata = FileUtils.readFileToString(new File(pathName));
			Log.d("images","jsonlocaldata="+jsonlocaldata);
			writer.print(jsonlocaldata);
			writer.flush();
		}else{

		String outValue = "http://partner.service.androidesk.com/andou/img/order?order=rank";
		
		Log.d("images","outValue="+outValue);
		
		// The reply is kept in the instance field result and is written to the client unchanged
		// unless it equals -1.
		result = NetWorker.fetch(outValue);
		
		Log.d("images","outJsonData="+result);
		
		// -1 is the value NetWorker.fetch hands back for a failed fetch, compared
		// case-insensitively. The fallback keeps the cata array shape with one entry whose url is
		// the same rank-ordered query.
		if("-1".equalsIgnoreCase(result))
		{
			Log.e("images","outJsonData="+result);	
		
			result = "{'cata': [{'ic': 'http://www.appvendor.example/push/logo_72x72.png'," +
					"'id': 801," +
					"'nm': '示例图库'," +
					"'url': 'http://partner.service.androidesk.com/andou/img/order?order=rank'}]}";
			Log.d("images","outJsonData="+result);
			writer.print(result);
			writer.flush();
			
		}else{
			Log.d("images","outJsonData="+result);
			writer.print(result);
			writer.flush();
			
		}
		
	}
	}

}
