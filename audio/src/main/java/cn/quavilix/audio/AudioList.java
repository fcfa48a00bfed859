/*
 * Returns one page of audio entries as JSON of the form {"mata":[...]}, chosen by listtype and
 * value. "search" matches titles against value with no paging. "music" lists media store music
 * rows, for every date or only those added within the number of days in value. ringcall, ringsms,
 * ringalarm and ringsdcard list audio flagged as ringtone, notification or alarm. Rows are
 * gathered into one list by loadMusicList or loadMusicListFromUri. An empty listtype yields an
 * empty array; an unknown one serialises the still-empty list.
 */
package cn.quavilix.audio;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class AudioList extends BaseServlet {    

    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
         doGet(req, resp);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK); 
        
        PrintWriter writer = resp.getWriter(); 
        
        Log.d("audio", "-----AudioList-------");
        
        String listtype = req.getParameter("listtype");
        String value = req.getParameter("value");
        String startnum = req.getParameter("st");

        if(TextUtils.isEmpty(startnum)){
            startnum="0";
        }
        // st is a page number. Shifting left by 4 multiplies it by the page size of 16, so st=2
        // gives offset 32. A non-numeric st makes parseInt throw.
        int start = Integer.parseInt(startnum) << 4;

        // The limit is added to the sort-order string, so SQLite returns rows newest _id first;
        // "limit 32,16" skips 32 rows and returns at most 16.
        final String ORDER_BY ="_id desc limit "+ start+","+ 16;  
        
        Log.d("audio", "listtype="+listtype+",value="+value+"ORDER_BY="+ORDER_BY);
        
        String result = "";

        if (TextUtils.isEmpty(listtype)) {
            // An empty listtype gives an empty array and nothing is queried.
            result = "{\"mata\":[]}";
            writer.print(result);

            return;
        }else if ("search".equalsIgnoreCase(listtype)) {
            ArrayList audios = new ArrayList();
            // escape quotes so the keyword stays inside the SQL literal
            String keyword = value == null ? null : value.replace("'", "''");
            // The search passes a null order, so it has no limit clause and st has no effect.
            loadMusicList(audios, MediaStore.Audio.Media.TITLE + " like '%"+keyword+"%'", null);
            result = "{\"mata\":"+JSONValue.toJSONString(audios)+"}";
            
            writer.print(result);
            
            writer.flush();
            return;
        }
        
        ArrayList audios = new ArrayList();
 
        if("music".equalsIgnoreCase(listtype)){
            
            String selection = MediaStore.Audio.Media.IS_MUSIC+"= 1 ";
            
            if(!"allmusic".equalsIgnoreCase(value)){
                // value must be digits followed by "music"; "8music" gives 8, and any other text
                // makes parseInt throw.
                int number = Integer.parseInt(value.replace("music", ""));
                // Keeps rows where the day difference between today's date and date_added is below
                // number. date_added is in Unix seconds and is converted to local time for this,
                // so "8music" keeps rows added less than 8 days ago.
                selection = selection+"and (julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<"+number;
            }
            
            Log.d("audio", "selection is="+selection);
            
            loadMusicList(audios, selection, ORDER_BY);
        }
        
        if("ringcall".equalsIgnoreCase(listtype)){
            Uri[] uris = {
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
           };

            // uris[0] is the internal volume, so ringcall lists only internal tones; ringsms and
            // ringalarm below follow the same pattern.
            loadMusicListFromUri(audios, uris[0], MediaStore.Audio.AudioColumns.IS_RINGTONE + "=1",
                ORDER_BY);
        }
        
        if("ringsms".equalsIgnoreCase(listtype)){
            Uri[] uris = {
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
           };

            loadMusicListFromUri(audios, uris[0], MediaStore.Audio.AudioColumns.IS_NOTIFICATION + "=1",
                ORDER_BY);
        }
        
        if("ringalarm".equalsIgnoreCase(listtype)){
            Uri[] uris = {
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
           };
            
            loadMusicListFromUri(audios, uris[0], MediaStore.Audio.AudioColumns.IS_ALARM + "=1",
                ORDER_BY);
        }
        
        if ("ringsdcard".equalsIgnoreCase(listtype)) {
            // adding all ringtones
            Uri[] uris = {
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    };

            // ringsdcard reads the external volume and ORs the three flags, so a file with several
            // flags appears once.
            loadMusicListFromUri(audios, uris[0], MediaStore.Audio.AudioColumns.IS_RINGTONE + "=1 or "
                    + MediaStore.Audio.AudioColumns.IS_NOTIFICATION + "=1 or "
                    + MediaStore.Audio.AudioColumns.IS_ALARM + "=1", ORDER_BY);
         }
        
        // Every branch except search and the empty case ends here; when no listtype matched, this
        // gives {"mata":[]}.
        result = "{\"mata\":"+JSONValue.toJSONString(audios)+"}";
        
        writer.print(result);
        
        writer.flush();
    }

}
