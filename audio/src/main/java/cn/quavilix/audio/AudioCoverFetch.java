/*
 * Streams an album's cover image to the HTTP client as a file attachment. The request gives an
 * album id, or only an artist id; in the second case the media store is asked for that artist's
 * tracks and the album id of the first row is used. The chosen id goes to getAlbumArt, and the
 * stream it returns is copied to the response body. GET requests are handled exactly like POST.
 */
package cn.quavilix.audio;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AudioCoverFetch extends BaseServlet {    
      
    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
        // Status and headers are set before any body bytes are written, because they cannot be
        // changed once output has started.
        resp.setStatus(HttpServletResponse.SC_OK); 
        
        Log.d("audio", "-------AudioCoverFetch--------");
        
        String albumid = req.getParameter("albumid");
        String artistId = req.getParameter("artistid");
        
        Log.d("audio","albumid="+albumid+",artistid="+artistId);
        
        // A non-empty albumid always wins, even when artistid is also sent; the lookup runs only
        // when albumid is empty and artistid is not.
        if(TextUtils.isEmpty(albumid)&&!TextUtils.isEmpty(artistId)){
            String artistid = artistId;
            // Preset so that an artist with no rows, or a null cursor, still leaves "-1" for
            // getAlbumArt.
            albumid="-1";
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cur;
            String[] ARTIST_ALBUM_COLUMN = { MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID };
            if ((cur =contentResolver.query(uri, ARTIST_ALBUM_COLUMN, MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[] { artistid }, null)) != null) {
                   if (cur.moveToNext()) {
                        // Index 1 is ALBUM_ID in the projection above; only the first row is read
                        // and no sort order is given.
                        albumid = cur.getString(1); 
                   }
                   cur.close();
               }
           }

       InputStream in = getAlbumArt(albumid);  
        
        if(in != null){
            // 设置一个明确的文件名和后缀名 
            
            resp.addHeader("Content-Disposition", "attachment;filename=\"" + albumid + ".png\"");
            ServletOutputStream out = resp.getOutputStream();
            int len = 0;
            byte[] buffer = new byte[1024];
            // Each chunk is written with its real length len, so a short final read sends no
            // leftover buffer bytes.
            while ((len = in.read(buffer)) != -1) {
                // 把文件写道out里，随着向out写，文件会自动下载到用户硬盘  
                out.write(buffer,0,len);
                out.flush();
            }
            
            in.close(); 
            out.close();
            
            return;
        }
        
        // When getAlbumArt returns null, only this log entry is made and the client gets status
        // 200 with an empty body.
        Log.e("audio", "exption ,e , cover must is exists!~");

    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
        doPost(req, resp);
    }
}
