/*
 * Shared base for the audio servlets, giving them MediaStore access and helpers that turn media
 * rows into AudioInfo records. init pulls the ContentResolver and Context from servlet-context
 * attributes that the hosting Jetty provides. It stores the resolver in a static field, so every
 * static count method depends on at least one servlet having been initialised first. The count
 * helpers query internal and external audio tables by flag. The list loaders map each cursor row
 * into an AudioInfo, appending to the caller's list. They use formatDuration for display time, and
 * they use an album-art lookup that getAlbumArt also performs when serving images.
 */
package cn.quavilix.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.audio.model.AudioInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

@SuppressWarnings("unchecked")
public class BaseServlet extends HttpServlet {
    private static final long serialVersionUID = 3203085156267153962L;
    /**
     * Static and overwritten by every init call, so all servlet instances share the resolver most
     * recently stored.
     */
    public static ContentResolver contentResolver = null;
    public Context context = null;
    public static final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String appAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/quavilix/audio";

    /**
     * Both directories sit directly under external storage and are resolved once, when the class
     * loads.
     */
    private static File musicDir = new File(Environment.getExternalStorageDirectory(), "music");

    private static File ringtonesDir = new File(Environment.getExternalStorageDirectory(), "ringtones");

    // 确保 music 和 ringtones 目录存在
    static {

        // mkdir creates only the last path level, and its result is ignored, so a failure leaves
        // the class usable but the directory absent.
        if (!musicDir.exists()) {
            musicDir.mkdir();
        }

        if (!ringtonesDir.exists()) {
            ringtonesDir.mkdir();
        }
    }

    public BaseServlet() {
        super();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // Must run before any query helper, because both fields below are null until this point.
        super.init(config);
        contentResolver = (ContentResolver) config.getServletContext().getAttribute(
                "org.mortbay.ijetty.contentResolver");
        context = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
        String pkgName = context.getApplicationInfo().packageName;
    }

    /**
     * Counts external rows flagged as music. A null cursor yields 0 rather than an error.
     */
    public static int countMusic() {
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        int count = 0;
        cursor = contentResolver.query(uri, null, MediaStore.Audio.Media.IS_MUSIC + " = 1 ", null, null);
        try {
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The where clause compares julianday values in SQLite. With days "8", a track counts if
     * today's date minus its local-time date_added is under 8 days. The string is inserted
     * verbatim as the numeric bound.
     */
    public static int countRecentMusic(String days) {

        Cursor cursor = null;
        int count = 0;
        cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC
                + " = 1 and (julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<" + days,
                null, null);
        try {
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Adds matches from the internal and external audio tables. The notification and ringtone
     * counters below follow the same two-query pattern with a different flag column.
     */
    public static int countAlarmRingtones() {
        Uri uri[] = { MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
        Cursor internal = contentResolver.query(uri[0], null, MediaStore.Audio.Media.IS_ALARM + "=1", null, null);
        Cursor external = contentResolver.query(uri[1], null, MediaStore.Audio.Media.IS_ALARM + "=1", null, null);
        int count = internal.getCount() + external.getCount();
        internal.close();
        external.close();
        return count;
    }

    public static int countNotificationRingtones() {
        Uri uri[] = { MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
        Cursor internal = contentResolver.query(uri[0], null, MediaStore.Audio.Media.IS_NOTIFICATION + "=1", null, null);
        Cursor external = contentResolver.query(uri[1], null, MediaStore.Audio.Media.IS_NOTIFICATION + "=1", null, null);
        int count = internal.getCount() + external.getCount();
        internal.close();
        external.close();
        return count;
    }

    public static int countRingtones() {
        Uri uri[] = { MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
        Cursor internal = contentResolver.query(uri[0], null, MediaStore.Audio.Media.IS_RINGTONE + "=1", null, null);
        Cursor external = contentResolver.query(uri[1], null, MediaStore.Audio.Media.IS_RINGTONE + "=1", null, null);
        int count = internal.getCount() + external.getCount();
        internal.close();
        external.close();
        return count;
    }

    /**
     * Returns the album's cover image re-encoded as a JPEG in memory, or null. A non-numeric id
     * makes Integer.valueOf throw, so that case also ends in the catch and returns null.
     */
    public final InputStream getAlbumArt(String albumId) {

        if (TextUtils.isEmpty(albumId)) {
            return null;
        }

        try {
            int id = Integer.valueOf(albumId);
            String[] albumColumn = { MediaStore.Audio.Albums.ALBUM_ART };
            Uri artUri = Uri.parse("content://media/external/audio/albums/" + id);
            Cursor cursor = contentResolver.query(artUri, albumColumn, null, null, null);
            // Stays "-1" when the album row is missing. decodeFile then yields no bitmap, compress
            // throws, and the method returns null.
            String albumArt = "-1";
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToNext();
                albumArt = cursor.getString(0);
            }
            if (cursor != null)
                cursor.close();

            Log.d("audio", "albumArt=" + albumArt);
            Bitmap icon = BitmapFactory.decodeFile(albumArt);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 re-encodes the image whatever its source format, and the whole image is
            // held in the byte array.
            icon.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            ByteArrayInputStream in = new ByteArrayInputStream(byteArray);

            Log.d("audio", "in=" + in);
            return in;
        } catch (Exception e) {
            Log.e("ex", "getIcon error" + e);
        }
        return null;
    }

    /**
     * Appends one AudioInfo per matching external row to the given list, in the given SQL order,
     * and returns that same list.
     */
    public final List loadAudioList(List audioList, String where, String order) {
        Uri audioUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(audioUri, null, where, null, order);

        while (cursor.moveToNext()) {

            AudioInfo audio = new AudioInfo();
            audio.id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            audio.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            audio.album = cursor.getString(cursor.getColumnIndex("album"));
            audio.albumId = cursor.getString(cursor.getColumnIndex("album_id"));
            audio.artist = cursor.getString(cursor.getColumnIndex("artist"));
            audio.albumIdRequired = cursor.getString(cursor.getColumnIndexOrThrow("album_id"));
            audio.duration = formatDuration(cursor.getLong(cursor.getColumnIndex("duration")), cursor
                    .getLong(cursor.getColumnIndexOrThrow("_size")));
            audio.fileSize = Formatter.formatFileSize(context, cursor.getLong(cursor
                    .getColumnIndexOrThrow("_size")));
            audio.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
            audio.dataPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

            // Runs a second query per row to see whether the album has a non-empty art path. The
            // icon then points at the fetch endpoint, which serves getAlbumArt output, or falls
            // back to the generic icon.
            String israrTmp = cursor.getString(cursor.getColumnIndex("album_id"));
            boolean isar = false;
            String[] albumColumn = { MediaStore.Audio.Albums.ALBUM_ART };
            Uri extUri = Uri.parse("content://media/external/audio/albums/" + israrTmp);
            Cursor exthas = contentResolver.query(extUri, albumColumn, null, null, null);
            if (exthas.getCount() > 0 && exthas.getColumnCount() > 0) {
                exthas.moveToNext();
                if (!TextUtils.isEmpty(exthas.getString(0))) {
                    isar = true;
                }
            }
            if (exthas != null)
                exthas.close();
            if (isar) {
                audio.iconUrl = "/audio/fetch?albumid=" + cursor.getString(cursor.getColumnIndex("album_id"));
            } else {
                audio.iconUrl = "/icons/audio.png";
            }
            audioList.add(audio);
        }

        if (cursor != null) {
            cursor.close();
        }
        return audioList;
    }

    /**
     * Same row mapping as loadAudioList but for any audio URI. It skips the album-art lookup, so
     * each entry gets the fixed music icon.
     */
    public final List loadAudioListFromUri(List audioList, Uri audioUri, String where, String order) {
        Cursor cursor = contentResolver.query(audioUri, null, where, null, order);

        while (cursor.moveToNext()) {

            AudioInfo audio = new AudioInfo();
            audio.id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            audio.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            audio.album = cursor.getString(cursor.getColumnIndex("album"));
            audio.albumId = cursor.getString(cursor.getColumnIndex("album_id"));
            audio.artist = cursor.getString(cursor.getColumnIndex("artist"));
            audio.albumIdRequired = cursor.getString(cursor.getColumnIndexOrThrow("album_id"));
            audio.duration = formatDuration(cursor.getLong(cursor.getColumnIndex("duration")), cursor
                    .getLong(cursor.getColumnIndexOrThrow("_size")));
            audio.fileSize = Formatter.formatFileSize(context, cursor.getLong(cursor
                    .getColumnIndexOrThrow("_size")));
            audio.dataPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            audio.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
            audio.iconUrl = "/icons/music.png";
            audioList.add(audio);

        }

        if (cursor != null) {
            cursor.close();
        }
        return audioList;
    }

    /**
     * Produces "mm:ss" below one hour and "hh:mm:ss" from one hour up, zero-padding each field
     * under 10. For 3,725,000 ms, hours is 1, minutes is 2 and seconds is 5, giving "01:02:05".
     */
    private static String formatDuration(long duration, long size) {
        if (duration == 0 || duration == -1) {
            // A missing duration (0 or -1) is estimated from the file size with integer
            // arithmetic. For 1,048,576 bytes, the shifts give 8,589,934,592. Dividing by 6400
            // gives 1,342,177, times 1000 gives 1,342,177,000, then dividing by 1024 twice gives
            // 1279, and times 1000 gives 1,279,000 ms, shown as "21:19".
            duration = ((size << 3 << 10) / 6400L) * 1000 / 1024 / 1024 * 1000;
        }
        int hours = (int) (duration / 3600000);
        int minutes = (int) ((duration - hours * 3600000) / 60000);
        // Seconds come from whole seconds minus the hour and minute parts, so any leftover
        // milliseconds are dropped.
        int seconds = (int) (duration / 1000 - hours * 3600 - minutes * 60);
        String h = null, m = null, s = null;
        if (hours < 10) {
            h = "0";
        } else {
            h = "";
        }
        if (minutes < 10) {
            m = "0";
        } else {
            m = "";
        }
        if (seconds < 10) {
            s = "0";
        } else {
            s = "";
        }
        if (hours == 0) {
            return "" + m + minutes + ":" + s + seconds;
        } else {
            return "" + h + hours + ":" + m + minutes + ":" + s + seconds;
        }
    }
}
