/*
 * Builds the fixed catalogue of audio categories and writes it as JSON of the form {"cata":[...]}.
 * Ten DirEntry records with ids 0 to 9 are filled in order and each url carries a listtype/value
 * query in the form AudioList parses. Counts come from the BaseServlet helpers countRecentMusic,
 * countMusic, countAlarms, countNotifications and countRingtones, or from one direct media store
 * query for id 6. Any change to a url string must keep matching the listtype and value cases in
 * AudioList.
 */
package cn.quavilix.audio;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

import cn.quavilix.audio.model.DirEntry;

public class AudioDirList extends BaseServlet {    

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
        
        Log.d("audio", "-----AudioDirList-------");
        
        List<DirEntry> list = new ArrayList<DirEntry>();
        
        DirEntry d = new DirEntry();
        d.id = 0+"";
        d.title = "手机歌曲";
        d.num="";
        // "-#-#-" carries no listtype query, unlike the rows that open a list; ids 0 and 5 use it.
        d.url="-#-#-";
        d.sdCardPath="";
        
        list.add(d);
        
        d = new DirEntry();
        d.id = 1+"";
        d.title = "最近三天";
        // The figure given here and the one inside "4music" must agree: AudioList strips "music"
        // from the value and uses the 4 as its day limit, so the count shown matches the list only
        // while both use the same figure.
        d.num=countRecentMusic("4")+"";
        d.url="listtype=music&value=4music";
        d.sdCardPath=externalStoragePath+"/music";
        
        list.add(d);
        d = new DirEntry();
        d.id = 2+"";
        d.title = "最近一周";
        d.num=countRecentMusic("8")+"";
        d.url="listtype=music&value=8music";
        d.sdCardPath=externalStoragePath+"/music";
        list.add(d);
        
        d = new DirEntry();
        d.id = 3+"";
        d.title = "最近一月";
        d.num=countRecentMusic("31")+"";
        d.url="listtype=music&value=31music";
        d.sdCardPath=externalStoragePath+"/music";
        list.add(d);
        
        d = new DirEntry();
        d.id = 4+"";
        d.title = "全部歌曲";
        // The "allmusic" value makes AudioList skip the date filter and list every row with
        // IS_MUSIC = 1.
        d.num=countMusic()+"";
        d.url="listtype=music&value=allmusic";
        d.sdCardPath=externalStoragePath+"/music";
        list.add(d);
        
        d = new DirEntry();
        d.id = 5+"";
        d.title = "手机铃声";
        // The total for id 5 is the sum of the three helper counts used by ids 7, 8 and 9.
        d.num=(countAlarms()+countNotifications()+countRingtones())+"";
        d.url="-#-#-";
        list.add(d);
        
        d = new DirEntry();
        d.id = 6+"";
        d.title = "自定义铃声 ";
        
        // Id 6 is counted with one query that ORs the ringtone, notification and alarm flags on
        // the external volume, so a file with several flags counts once. This matches the
        // "ringsdcard" selection in AudioList.
        int rings = 0;
        Uri[] uris = {
             MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        };
        
        Cursor c;
        if ((c = contentResolver.query(uris[0], null, MediaStore.Audio.AudioColumns.IS_RINGTONE + "=1 or "
                + MediaStore.Audio.AudioColumns.IS_NOTIFICATION + "=1 or "
                + MediaStore.Audio.AudioColumns.IS_ALARM + "=1", null, null)) != null) {
            // When the query returns null, rings stays 0 and the entry shows "0".
            rings += c.getCount();
            c.close();
        }
        
        d.num = rings+"";
        d.url="listtype=ringsdcard&value=ring";
        
        list.add(d);
        
        d = new DirEntry();
        d.id = 7+"";
        d.title = "来电铃声";
        d.num=countRingtones()+"";
        d.url="listtype=ringcall&value=call";
        list.add(d);
        
        d = new DirEntry();
        d.id = 8+"";
        d.title = "通知铃声";
        d.num=countNotifications()+"";
        d.url="listtype=ringsms&value=sms";
        list.add(d);
        
        d = new DirEntry();
        d.id = 9+"";
        d.title = "闹钟铃声";
        d.num=countAlarms()+"";
        d.url="listtype=ringalarm&value=alarm";
        list.add(d);
        
        // toJSONString serialises the list; the "cata" wrapper object is built by hand around it.
        String result="{\"cata\":"+JSONValue.toJSONString(list)+"}";
        
        writer.print(result);
        
        // The writer is flushed but not closed, and the container finishes the response.
        writer.flush();

    }

}
