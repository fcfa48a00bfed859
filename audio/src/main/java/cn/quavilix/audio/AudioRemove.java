/*
 * Deletes audio rows from the external media store by id. When at least one row goes, it starts a
 * FileDeleteThread with the given file paths. value holds a comma-separated id list and
 * filepathnames holds the paths, and both must be non-empty. The reply is 1 or -1.
 */
package cn.quavilix.audio;

import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AudioRemove extends BaseServlet {    
      
    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
        doGet(req, resp);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK); 
        
        PrintWriter writer = resp.getWriter(); 
        
        String deletetype = req.getParameter("deletetype");
        String deleteid = req.getParameter("value");
        String filepathname = req.getParameter("filepathnames");
        
        Log.d("audio", "deletetype="+deletetype+",id="+deleteid+",filepathnames="+filepathname);

        if(!TextUtils.isEmpty(filepathname) && !TextUtils.isEmpty(deleteid)){
            // One leading and one trailing comma are stripped, so ",3,5," becomes "3,5", which is
            // valid inside IN (...).
            if(deleteid.startsWith(",")){
                deleteid= deleteid.substring(1);
            }
            
            if(deleteid.endsWith(",")){
                deleteid = deleteid.substring(0,deleteid.length()-1);
            }
            
            // only a comma separated list of ids may go into the selection
            if(!deleteid.matches("[0-9,\\s]+")){
                writer.print(-1);
                writer.flush();
                
                return;
            }
            
            // The checked id list is placed inside the IN clause, for example _id in (3,5); delete
            // returns the number of rows removed.
            int ret = contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.Audio.Media._ID+" in ("+deleteid+")",
                null);
            
            // When no row matched, the reply is -1 and no file thread is started.
            if(ret == 0){
                writer.print(-1);
                writer.flush();
                
                return;
            }
            
            // Success is written and flushed before the thread starts, so the reply does not wait
            // for file removal and does not report how it went.
            writer.print(1);
            writer.flush();
            
           new FileDeleteThread(this,filepathname).start();
        }else{
            Log.d("audio", "filepathnames is null or deleteid is null"+deleteid+"----name="+filepathname);
            // If either parameter is missing, the reply is -1 and nothing is deleted.
            writer.print(-1);
        }
         
    }

}
