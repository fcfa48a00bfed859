/*
 * Serves the host app's own installed package as a file download over HTTP. GET is passed on to
 * POST. The handler takes the package path from the Context set in BaseServlet.init and answers
 * "-1" when that path does not exist. A directory is zipped first; the bytes are then streamed in
 * 1 KB chunks with an attachment header, and any temporary zip is deleted afterwards.
 */
package cn.quavilix.downloadme;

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
 * 用于下载安豆苗自身，判断是否压缩文件夹
 * @参见  DownloadQuavilixMessenger
 */
public class DownloadQuavilix extends BaseServlet {

	
	private static final long serialVersionUID = 1L;
	      
  
	
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException { 
  
       doPost(request,response);
       
        
       
    } 
  
    
 	
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException { 
            
    	// The response defaults to a package download. The error branches below replace the
    	// content type before writing anything, which works because nothing has been sent yet.
    	response.setCharacterEncoding("utf-8");	
     	response.setContentType("application/vnd.android.package-archive;charset=utf-8");
    	response.setStatus(HttpServletResponse.SC_OK);	
    	
    	Log.d("share","------DownloadQuavilix---------");
 
    	//得到安豆苗自己
    	String filePathName = null;
    	filePathName = androidContext.getApplicationInfo().sourceDir;
	



		Log.d("share", "filePathName=" + filePathName);
		File file = new File(filePathName);
		File sendFile = null;
		boolean fileIsZiped = false;
		
		// A missing path still returns status 200 with the body "-1", so clients must check the
		// body, not the status.
		if (!file.exists()) {
			response.setContentType("applicatioin/json;charset=utf-8");
			PrintWriter out = response.getWriter();

			Log.d("share", "NO_FILEORDIR_EXISTS");

			out.print("-1");
			out.flush();

			return;

		}
		
		// A directory is zipped beside itself as <path>.zip, and any old zip of that name is
		// removed first. A zip failure answers "-1" just like a missing path.
		if (file.isDirectory()) {

			try {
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

		if (file.isFile()) {

			sendFile = file;

		}
		
	    // The name is URL-encoded so it fits in the header, for example "my app.apk" becomes
	    // "my+app.apk".
	    response.addHeader("Content-Disposition","attachment;filename="+"\""+URLEncoder.encode(sendFile.getName(), "utf-8")+"\"");
	    response.addHeader("Content-Length", String.valueOf(file.length()));
	    ServletOutputStream outputStream = response.getOutputStream();
	    InputStream inputStream = new FileInputStream(sendFile);
	    int c;
	    byte[] buffer = new byte[1024];
	    // read returns -1 at end of stream. Only the c bytes actually read are written, so a short
	    // last chunk is not padded.
	    while((c = inputStream.read(buffer)) != -1){
	    	outputStream.write(buffer,0,c);
	    	outputStream.flush();
	    }    
    	
	    outputStream.close();	      
        // The temporary zip is removed only after the stream is closed. A path that was already a
        // plain file is never deleted.
        if (fileIsZiped) {
        	sendFile.delete();
		}     	
       
	   
	}
}
