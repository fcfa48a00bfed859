/*
 * Puts audio files into phone storage in one of two ways, with 1 or -1 written back as plain text.
 * When musicUrl and isring are both set, the file at that URL is fetched over HTTP into /music/ or
 * /ringtones/ on external storage. Progress is published as an ItemInfo in the servlet context
 * under the taskid. A cancel flag in shared preferences is checked after the copy, and the file is
 * then passed to MediaFileScanner. Otherwise the request goes to PCFileToPhoneWithProgress:
 * checkParameter must return SUCCESS before upload runs, and each path that upload returns is
 * scanned.
 */
package cn.quavilix.audio;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;
import org.mortbay.fileop.PCFileToPhoneWithProgress;
import org.mortbay.fileop.UploadParam;

import cn.quavilix.audio.model.ItemInfo;

/**
 * 文件上传下载<br>
 * 处理文件上传
 */
public class AudioFileUpload extends BaseServlet {   
      
    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
        req.setCharacterEncoding("utf-8");
        resp.setContentType("text/html;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK); 
        PrintWriter writer = resp.getWriter();
        String url = req.getParameter("musicUrl");
        String isring = req.getParameter("isring");
        String taskid = req.getParameter("taskid");
        String stop = req.getParameter("stop");
        
        Log.d("audio", "-----AudioFileUpload-----musicUrl--"+url+"--isring="+isring+"-----taskid="+taskid+"---stop="+stop);
        
        if( !TextUtils.isEmpty(url) && !TextUtils.isEmpty(isring)){
            URL newUrl = null;
            File newFile = null;
            InputStream in = null;
            HttpURLConnection urlConn = null;
            ItemInfo item = null;
            long contentl = 0;
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // parseInt throws NumberFormatException for a non-numeric isring. Any value other than
            // 0 or 1 leaves the bare storage root as the target directory.
            switch(Integer.parseInt(isring)){
            case 0:
                filepath += "/music/";
                break;
            case 1:
                filepath += "/ringtones/";
                break;
            default:
                break;
            }
            
            String singerfile = url.substring(url.lastIndexOf('/')+1,url.length());
            
            item = new ItemInfo();
            // item.id holds the percentage done, from 0 to 100, and item.name holds the taskid.
            item.id=0;
            item.name=taskid;
            
            // The attribute is registered before the transfer starts; the copy loop then updates
            // item.id on this same object, so other requests can read the progress while it grows.
            getServletContext().setAttribute("download_percent_"+item.name, item);
                      
            try {
                String name = URLEncoder.encode(singerfile, "UTF-8");
                // URLEncoder turns spaces into '+', so '+' is replaced with "%20" to form a path
                // segment: "My Song.mp3" becomes "My%20Song.mp3". The directory part of the URL is
                // kept as given.
                newUrl = new URL(url.substring(0,url.lastIndexOf('/')+1)+name.replace("+", "%20"));
            } catch (UnsupportedEncodingException e1) {
                Log.e("ex", "encode exception .ex = "+e1);
                writer.print(-1);
                return;
            }
            
            urlConn = (HttpURLConnection) newUrl.openConnection();
            // Only a 10-second connect timeout is set; no read timeout is set.
            urlConn.setConnectTimeout(10000);
            in = urlConn.getInputStream();
            
            // getContentLength returns -1 when the server sends no length. That is rejected next,
            // because the percentage needs a known total.
            contentl = urlConn.getContentLength();
            
            if (contentl <= 0){
                throw new RuntimeException("无法获知文件大小 ");
            }

            if (in == null){ 
                throw new RuntimeException("stream is null"); 
            }
            
            //判断是否存在，不存在则创建得到目录路径。
             File destDir = new File(filepath);
             // mkdirs also creates any missing parent directories.
             if(!destDir.exists() ) {
                    destDir.mkdirs();                               
             }
             
             //创建得到文件
             newFile=new File(filepath+singerfile);
     
             String iscancel="1";
            try {    
                OutputStream out = new FileOutputStream(newFile);
                byte[] buffer=new byte[8192];
                int count=0;
                long readbyte = 0;
                //写入到文件中
                while ((count=in.read(buffer,0,8192)) != -1)
                {
                    out.write(buffer, 0, count);
                    readbyte += count;//总文件流量累加
                    // Multiplying in long before dividing keeps whole percents without int
                    // overflow on large files; for example 40960 of 102400 bytes gives 40.
                    item.id = (int)((readbyte*100)/contentl);

                    // stop comes from this same request, so when it is "true", progress is set to
                    // 100 and the method returns after the first chunk without writing a reply.
                    if("true".equalsIgnoreCase(stop)){
                        item.id = 100;
                        return;
                    }
                    }                      
               out.flush();
               out.close();
               in.close();
               writer.print(1);
            } catch (IOException e) {
                Log.e("ex", "inputstreamtofile .ex = "+e);
                writer.print(-1);
                // After a read or write error the partial file is deleted and -1 is sent.
                newFile.delete();
                return;
            }
            
            SharedPreferences sp   = PreferenceManager.getDefaultSharedPreferences(context);    
            
            // Cancellation is read from default shared preferences under the taskid key; "1" is
            // the fallback when the key is absent. Only the value USER_CANCELED, in any case,
            // deletes the file that was just downloaded.
            iscancel = sp.getString(taskid, iscancel);
            Log.d("audio", "music taskid== " + taskid+"-----iscancel=="+iscancel);
            if("USER_CANCELED".equalsIgnoreCase(iscancel)){
                writer.print(-1);
                writer.flush();
                writer.close();
                newFile.delete(); 
                return;
            }
            
            int ret = MediaFileScanner.sanning(newFile, context);

             // 1: the file was rescanned
             if(ret == 1)
             {
                 Log.d("audio", "Re-run-media-scanner, File is [" + newFile.getName()+ "]");
             }
             
        }else{
            
            UploadParam param = new UploadParam();
            
            //检测权限
            int authorization = PCFileToPhoneWithProgress.checkParameter(req, param,audioCacheDir);
            // Any result other than SUCCESS ends the request with -1 before upload is called.
            if(authorization != PCFileToPhoneWithProgress.SUCCESS){
                writer.print(-1);
                writer.close();
                return;
            }
            
            //得到文件集
            List<String> upladFileNames = PCFileToPhoneWithProgress.upload(req, param,getServletContext());
           
            // A null list is a failure and gives -1; an empty list still counts as success and
            // gives 1.
            if(upladFileNames != null){
                Log.d("audio", "file save ok ");
                Log.d("audio", "filePathDir=" + PCFileToPhoneWithProgress.target_save_dir);
                Log.d("audio", "fileNames=" + upladFileNames);
                File file = null;
                for (String filename : upladFileNames) {
                    // Paths reported under "/sdcard/" are moved onto externalStoragePath; with a
                    // root of "/storage/emulated/0", "/sdcard/music/a.mp3" becomes
                    // "/storage/emulated/0/music/a.mp3".
                    if(filename.startsWith("/sdcard/") && externalStoragePath!="/sdcard"){
                        filename = externalStoragePath+filename.replace("/sdcard", "");
                    }
                    
                    file = new File(filename);
                    
                    int ret = MediaFileScanner.sanning(file, context);
    
                     if(ret == 1)
                     {
                         Log.d("audio", "Re-run-media-scanner, File is [" + file.getName()
                                 + "]");
                     }
                }
                
                writer.print(1);
                writer.flush();
                return;
            }
            
            writer.print(-1);
            writer.flush();  
        }
        


    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
       // GET requests are handled exactly like POST.
       doPost(req, resp);
    }
    
   

  }
