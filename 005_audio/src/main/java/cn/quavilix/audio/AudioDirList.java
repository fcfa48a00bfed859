/*
 * Builds the catalogue of audio categories as JSON for GET and POST requests. It fills ten
 * Category entries with ids 0 to 9 in a fixed order. Each entry gets a title, a count taken from
 * the MediaStore through the static helpers of BaseServlet, a query string and, for some entries,
 * a path. The list is serialized with json-simple and written as one object under the key "cata".
 * The counts depend on the static contentResolver, which BaseServlet.init sets.
 */
package cn.quavilix.audio;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.quavilix.audio.model.Category;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

@SuppressWarnings("unchecked")
public class AudioDirList extends BaseServlet {
    private static final long serialVersionUID = 1L;

    public AudioDirList() {
        super();
    }

    /**
     * POST is answered the same way as GET, so both methods return the same catalogue.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGet(request, response);
    }

    /**
     * Runs one MediaStore query per count, so every request reflects the current state of the
     * media database.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = response.getWriter();
        Log.d("audio", "-----AudioDirList-------");

        List<Category> catalog = new ArrayList<Category>();
        Category item = null;

        // Entries 0 and 5 carry the query "-#-#-" and have no count of their own in the first
        // case, unlike the entries that follow each of them.
        item = new Category();
        item.id = ""+0;
        item.title = "手机歌曲";
        item.value = "";
        item.query = "-#-#-";
        item.path = "";
        catalog.add(item);

        item = new Category();
        item.id = ""+1;
        item.title = "最近三天";
        // The argument is the day bound for countRecentMusic, spliced into its SQL. "4" counts
        // music added fewer than 4 days before today, and the matching query value is "4music".
        item.value = countRecentMusic("4")+"";
        item.query = "listtype=music&value=4music";
        item.path = externalPath + "/music";
        catalog.add(item);

        item = new Category();
        item.id = ""+2;
        item.title = "最近一周";
        item.value = countRecentMusic("8")+"";
        item.query = "listtype=music&value=8music";
        item.path = externalPath + "/music";
        catalog.add(item);

        item = new Category();
        item.id = ""+3;
        item.title = "最近一月";
        item.value = countRecentMusic("31")+"";
        item.query = "listtype=music&value=31music";
        item.path = externalPath + "/music";
        catalog.add(item);

        // all list
        item = new Category();
        item.id = ""+4;
        item.title = "全部歌曲";
        item.value = countMusic()+"";
        item.query = "listtype=music&value=allmusic";
        item.path = externalPath + "/music";
        catalog.add(item);

        item = new Category();
        // Entries 5 to 9 never set path, so it keeps whatever default Category gives it.
        item.id = ""+5;
        item.title = "手机铃声";
        // Sums the three flag counts over internal and external storage. A file that is both a
        // ringtone and an alarm is counted twice here, so this total can exceed the sum of entries
        // 6 to 9's distinct files.
        item.value = (countAlarmRingtones() + countNotificationRingtones() + countRingtones())+"";
        item.query = "-#-#-";
        catalog.add(item);

        item = new Category();
        item.id = ""+6;
        item.title = "自定义铃声 ";
        Uri extUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // One OR query over external storage only, so each file is counted once even if it has
        // several ringtone flags.
        Cursor ext = contentResolver.query(extUri, null,
                MediaStore.Audio.Media.IS_RINGTONE + "=1 or "
                + MediaStore.Audio.Media.IS_NOTIFICATION + "=1 or "
                + MediaStore.Audio.Media.IS_ALARM + "=1", null, null);
        int extNum = ext.getCount();
        ext.close();
        item.value = extNum + "";
        item.query = "listtype=ringsdcard&value=ring";
        catalog.add(item);

        item = new Category();
        item.id = ""+7;
        item.title = "来电铃声";
        item.value = countRingtones()+"";
        item.query = "listtype=ringcall&value=call";
        catalog.add(item);

        item = new Category();
        item.id = ""+8;
        item.title = "通知铃声";
        item.value = countNotificationRingtones()+"";
        item.query = "listtype=ringsms&value=sms";
        catalog.add(item);

        item = new Category();
        item.id = ""+9;
        item.title = "闹钟铃声";
        item.value = countAlarmRingtones()+"";
        item.query = "listtype=ringalarm&value=alarm";
        catalog.add(item);

        // Sets the JSON list as the value of a single "cata" key by string concatenation.
        String jdata = JSONValue.toJSONString(catalog);

        String str = "{\"cata\":" + jdata + "}";
        out.print(str);

        out.flush();
    }
}
