/*
 * Serves as a download the package installed under "cn.quavilix2.phone", or this app's own package
 * when that one is not installed. The rest matches DownloadQuavilix: GET goes to POST, a missing
 * path answers "-1" with status 200, a directory is zipped to <path>.zip and deleted after
 * sending, and a file is streamed in 1 KB chunks with an attachment header.
 */
package cn.quavilix.downloadme;

import android.content.pm.PackageManager;
import android.util.Log;

import cn.quavilix.share.FileZipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 
 * 用于下载安豆苗消息服务器，若未安装则返回安豆苗自身
 */
public class DownloadQuavilixMessenger extends BaseServlet {

	
	private static final long serialVersionUID = 1L;
	      
  
	
    /**
     * GET and POST behave the same; no request parameters are read.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException { 
  
       doPost(request,response);
       

    } 
  
    
 	
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException { 
            
    	response.setCharacterEncoding("utf-8");	
     	response.setContentType("application/vnd.android.package-archive;charset=utf-8");
      	response.setStatus(HttpServletResponse.SC_OK);	
    	
    	Log.d("share","------DownloadQuavilixMessenger---------");

		//得到安豆苗消息
		String filePathName = null;
		File file = null;
		File sendFile = null;
		// getPackageInfo throws NameNotFoundException when that package is not installed. The
		// catch then falls back to this app's own sourceDir, so the client still gets a package.
		try {

			filePathName = androidContext.getPackageManager().getPackageInfo(
					"cn.quavilix2.phone", 0).applicationInfo.sourceDir;

		} catch (PackageManager.NameNotFoundException e) {
			filePathName = androidContext.getApplicationInfo().sourceDir;

		}
		


		Log.d("share", "filePathName=" + filePathName);
		file = new File(filePathName);
		boolean fileIsZiped = false;

		// The body "-1" is the only sign of failure; the status stays 200.
		if (!file.exists()) {
			response.setContentType("applicatioin/json;charset=utf-8");
			PrintWriter out = response.getWriter();

			Log.d("share", "NO_FILEORDIR_EXISTS");

			out.print("-1");
			out.flush();

			return;

		}
		
		//如果是文件夹，则压缩文件夹，返回压缩文件
		if (file.isDirectory()) {

			try {
				// For example, the directory /data/x is written to /data/x.zip, replacing any
				// earlier file there.
				String zippedPath = file.getPath() + ".zip";
				sendFile = new File(zippedPath);
				if (sendFile.exists()) {
					sendFile.delete();

				}
				FileZipper.zipDirectory(file, zippedPath);
				
				fileIsZiped = true;

			} catch (Exception e) {
				Log.e("EX", "DIR ZIP EX = " + e);
				response.setContentType("applicatioin/json;charset=utf-8");
				PrintWriter out = response.getWriter();
				out.print("-1");
				out.flush();

				return;

			}

		}
		
		//如果是文件则直接返回
		if (file.isFile()) {

			sendFile = file;

		}
		
		
	    // URL-encoding keeps spaces and non-ASCII characters in the name valid inside the quoted
	    // header value.
	    response.addHeader("Content-Disposition","attachment;filename="+"\""+URLEncoder.encode(sendFile.getName(), "utf-8")+"\"");
	    response.addHeader("Content-Length", String.valueOf(file.length()));
	    ServletOutputStream outputStream = response.getOutputStream();
	    InputStream inputStream = new FileInputStream(sendFile);
	    int c;
	    byte[] buffer = new byte[1024];
	    // Only the c bytes returned by each read are written; -1 ends the loop.
	    while((c = inputStream.read(buffer)) != -1){
	    	outputStream.write(buffer,0,c);
	    	outputStream.flush();
	    }    
    	
	    

	    outputStream.close();
	      
        // Only a zip made for this request is deleted, so an installed package file is left alone.
        if (fileIsZiped) {
        	sendFile.delete();
		}     	
       
    	
	   
	}
}
