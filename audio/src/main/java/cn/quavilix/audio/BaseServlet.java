/*
 * Base servlet for the audio pages that reads the device's media store through a ContentResolver
 * taken from the servlet context. init stores that resolver in a static field shared by every
 * instance, so the static count methods only work after some subclass has been initialised. The
 * count methods return row counts for music, recent music, alarms, notifications and ringtones.
 * loadMusicList and loadMusicListFromUri turn media rows into AudioEntry objects appended to the
 * caller's list, with formatDuration building the time text. getAlbumArt re-encodes an album's art
 * file as JPEG bytes.
 */
package cn.quavilix.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.audio.model.AudioEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {
	/*
	 * This the base Servlet to provide Content Resolver to other servlet,by
	 * which we can query the data from database
	 */
	private static final long serialVersionUID = 3203085156267153962L;

	/**
	 * Static, so each servlet's init overwrites it with the resolver from its own servlet context;
	 * every static count method reads this field.
	 */
	public static ContentResolver contentResolver = null;
	/**
	 * Per instance; the two list loaders pass it to Formatter.formatFileSize, so they must run
	 * after init.
	 */
	public Context context = null;
	
	public static final String externalStoragePath;
	public static final String audioCacheDir;
	
	private static File musicDir = new File(
			Environment.getExternalStorageDirectory(),"music");
	private static File ringtonesDir = new File(
			Environment.getExternalStorageDirectory(),"ringtones");
	
	static {
		// Runs once when the class loads, before any init; mkdir creates only the final folder
		// under the storage root, and an existing folder is left as it is.
		if(!musicDir.exists()){
			musicDir.mkdir();
		}
		
		if(!ringtonesDir.exists()){
			ringtonesDir.mkdir();
		}
		
		externalStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// A fixed "/quavilix/audio" suffix under the storage root; nothing in this class creates
		// that folder.
		audioCacheDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath () + "/quavilix/audio";
	}

	@Override
	public void init(ServletConfig config) throws ServletException {

		super.init(config);

		contentResolver = (ContentResolver) config.getServletContext()
				.getAttribute("org.mortbay.ijetty.contentResolver");
		context = (android.content.Context) config.getServletContext()
				.getAttribute("org.mortbay.ijetty.context");
		String packageName = context.getApplicationInfo().packageName;

	}

	public static int countMusic(){
		int count = 0;
		Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Counts the external volume only; a null cursor leaves the count at 0, and an exception
		// while counting is printed and also gives 0.
		Cursor cursor = contentResolver.query(audioContentUri, null, "is_music = 1 ",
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
	public static int countRecentMusic(String day){
		int count = 0;
		Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// day is pasted into the SQL text, so it must be a number such as "7". A row passes when
		// the gap in days between the start of today's date and the local date-time it was added
		// (date_added is seconds since the epoch) is below day.
		Cursor cursor = contentResolver.query(audioContentUri, null, "is_music = 1 and " +
				"(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<" + day,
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
	public static int countAlarms(){
		int count = 0;
		// Alarms, notifications and ringtones can sit on both volumes, so the internal and
		// external counts are added; a null cursor for either volume adds 0, and exceptions from
		// the queries propagate to the caller.
		Uri[] audioContentUri = {
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
		Cursor cursorInternal = contentResolver.query(audioContentUri[0],
				null, "is_alarm=1", null, null);
		Cursor cursorExternal = contentResolver.query(audioContentUri[1],
				null, "is_alarm=1", null, null);

		if (cursorInternal != null) {				
			count += cursorInternal.getCount();		
			cursorInternal.close();
		}
		if (cursorExternal != null) {			
			count += cursorExternal.getCount();			
			cursorExternal.close();
		}
		return count;
	}
	
	public static int countNotifications(){
		int count = 0;
		// Same two-volume sum as countAlarms, keyed on is_notification.
		Uri[] audioContentUri = {
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
		Cursor cursorInternal = contentResolver.query(audioContentUri[0],
				null, "is_notification=1", null, null);
		Cursor cursorExternal = contentResolver.query(audioContentUri[1],
				null, "is_notification=1", null, null);

		if (cursorInternal != null) {				
			count += cursorInternal.getCount();		
			cursorInternal.close();
		}
		if (cursorExternal != null) {			
			count += cursorExternal.getCount();			
			cursorExternal.close();
		}
		return count;
	}
	
	public static int countRingtones(){
		int count = 0;
		// Same two-volume sum as countAlarms, keyed on is_ringtone.
		Uri[] audioContentUri = {
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
		Cursor cursorInternal = contentResolver.query(audioContentUri[0],
				null, "is_ringtone=1", null, null);
		Cursor cursorExternal = contentResolver.query(audioContentUri[1],
				null, "is_ringtone=1", null, null);

		if (cursorInternal != null) {				
			count += cursorInternal.getCount();		
			cursorInternal.close();
		}
		if (cursorExternal != null) {			
			count += cursorExternal.getCount();			
			cursorExternal.close();
		}
		return count;
	}

	/**
	 * Returns the art as an in-memory JPEG stream, or null for an empty id or on any exception: a
	 * non-numeric id fails in Integer.valueOf, and a path BitmapFactory cannot decode leaves
	 * bitmap null, so the compress call lands in the catch.
	 */
	public final InputStream getAlbumArt(String albumid) {

		if(TextUtils.isEmpty(albumid)) return null;
		
		try {
			int album_id = Integer.valueOf(albumid);
			// Stays "-1" when the album query returns no row.
			String albumArt = "-1";
			String[] projection = new String[] { "album_art" };
			Uri uri = Uri.parse("content://media/external/audio/albums/"
					+ album_id);
			Cursor cur = contentResolver.query(uri, projection, null, null,
					null);
			String album_art = albumArt;
			if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
				// Only the first row is read; the break ends the loop after it.
				while (cur.moveToNext()) {
					album_art = cur.getString(0);
					break;
				}
			}
			if (cur != null) {
				cur.close();
				cur = null;
			}
			albumArt = album_art;
			Log.d("audio", "albumArt=" + albumArt);

			Bitmap bitmap = BitmapFactory.decodeFile(albumArt);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			// Quality 100 is the highest JPEG setting; the whole image is held in memory as bytes
			// before being wrapped as a stream.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);

			byte[] datas = bao.toByteArray();

			ByteArrayInputStream in = new ByteArrayInputStream(datas);

			Log.d("audio", "in=" + in);

			return in;

		} catch (Exception ex) {
			Log.e("ex","getIcon error"+ex);
			return null;
		}

	}
	/**
	 * function: load to memory music list from location(設備) , according querySelect
	 */
	public final List loadMusicList(List musicList, String querySelect,
			String orderBySort) {

		// Always the external volume; querySelect and orderBySort go straight in as selection and
		// sort order, and null for either means no filter or the provider's default order.
		Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = contentResolver.query(mediaUri,
				null, querySelect, null, orderBySort);

		long len = 0, time = 0;

		// Each row adds one AudioEntry to the caller's list, which is returned as the same object
		// with its earlier entries kept.
		while (cursor.moveToNext()) {
			AudioEntry entry = new AudioEntry();
			long id = cursor.getLong(cursor
					.getColumnIndexOrThrow(BaseColumns._ID));
			entry.id =String.valueOf(id);
			entry.title = cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Media.TITLE));
			entry.album = cursor.getString(cursor
					.getColumnIndex(Audio.Media.ALBUM));
			entry.albumId = cursor.getString(cursor
					.getColumnIndex(Audio.Media.ALBUM_ID));
			entry.artist = cursor.getString(cursor
					.getColumnIndex(Audio.Media.ARTIST));
			entry.artistId = cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Media.ARTIST_ID));
			time = cursor.getLong(cursor.getColumnIndex(Audio.Media.DURATION));
			len = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Media.SIZE));
			// When DURATION is 0 or -1 the text is estimated from the byte size in len.
			entry.duration = formatDuration(time, len);
			entry.size = Formatter.formatFileSize(context, len);
			entry.mimeType = cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Media.MIME_TYPE));
			entry.url = cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Media.DATA));

			// A second query per row looks up the album's art path, so a list of n songs costs n+1
			// queries.
			String album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

			/**
			 * check has icon
			 */
			boolean has_icon = false;
			String[] projection = new String[] { "album_art" };
			Uri uri = Uri.parse("content://media/external/audio/albums/"+ album_id);
			Cursor cur = contentResolver.query(uri, projection, null, null,
					null);
			String album_art = null;
			if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
				while (cur.moveToNext()) {
					album_art = cur.getString(0);

					// An album row whose art path is null or empty counts as having no icon.
					if (!TextUtils.isEmpty(album_art)) {
						has_icon = true;
					}
					break;
				}
			}
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if(has_icon){								
				// Songs whose album has art get a link carrying the album id; the rest get the
				// fixed audio icon.
				entry.icon = "/audio/fetch?albumid="+ cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			}else{
				entry.icon = "/icons/audio.png";
			}
			
			musicList.add(entry);
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return musicList;
	}

	/**
	 * @function load Music List from the specified location(uri)
	 */
	public final List loadMusicListFromUri(List musicList, Uri uri, String querySelect,
			String orderBySort) {
		// Same row mapping as loadMusicList on any uri, with no album art lookup and a fixed music
		// icon; the uri must give the media columns read below, or getColumnIndexOrThrow throws.
		Cursor cursor = contentResolver.query(uri, null, querySelect,
				null, orderBySort);
		long len = 0, time = 0;
		while (cursor.moveToNext()) {

			AudioEntry entry = new AudioEntry();
			long id = cursor.getLong(cursor
					.getColumnIndexOrThrow(BaseColumns._ID));
			entry.id = String.valueOf(id);
			entry.title = cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Media.TITLE));
			entry.album = cursor.getString(cursor
					.getColumnIndex(Audio.Media.ALBUM));
			entry.albumId = cursor.getString(cursor
					.getColumnIndex(Audio.Media.ALBUM_ID));
			entry.artist = cursor.getString(cursor
					.getColumnIndex(Audio.Media.ARTIST));
			entry.artistId = cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Media.ARTIST_ID));
			time = cursor.getLong(cursor.getColumnIndex(Audio.Media.DURATION));
			len = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Media.SIZE));
			entry.duration = formatDuration(time, len);
			entry.size = Formatter.formatFileSize(context, len);

			entry.url = cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Media.DATA));
			entry.mimeType = cursor.getString(cursor
					.getColumnIndexOrThrow(Audio.Media.MIME_TYPE));
			entry.icon = "/icons/music.png";
			musicList.add(entry);
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return musicList;
	}

	// <Util Function Below>
	/**
	 * 若時間長度不足，根據文件大小進行估計
	 */
	private static String formatDuration(final long duration, final long sizeb) {
		String ret_duration = "";
		long tmp;
		// 0 and -1 mean no stored duration. Integer division truncates at each step: for sizeb
		// 1,048,576 the shifts give 8,589,934,592, /6400 gives 1,342,177, *1000 gives
		// 1,342,177,000, the two /1024 give 1,310,719 then 1279, and *1000 gives 1,279,000 ms,
		// shown as "21:19".
		if (duration == 0 || duration == -1) {
			tmp = ((sizeb << 3) << 10) / 6400L * 1000L / 1024L / 1024L * 1000L;
		} else {
			tmp = duration;
		}

		// Example: 3,725,000 ms gives hour 1, minute (3,725,000 - 3,600,000) / 60,000 = 2 and
		// second 3725 - 3600 - 120 = 5.
		int hour = (int) (tmp / (3600 * 1000));
		int minute = (int) ((tmp - 3600 * 1000 * hour) / (60 * 1000));
		int second = (int) (tmp / (1000) - 3600 * hour - 60 * minute);

		String hourstr = "";
		String minutestr = "";
		String secondstr = "";

		// Each part below 10 gets one leading zero; 10 hours or more print with no padding.
		if (hour < 10) {
			hourstr = "0";
		}
		if (minute < 10) {
			minutestr = "0";
		}
		if (second < 10) {
			secondstr = "0";
		}

		// Under an hour the hour part is left out: 185,000 ms gives "03:05", while 3,725,000 ms
		// gives "01:02:05".
		if (hour == 0) {
			ret_duration = minutestr + minute + ":" + secondstr + second;
		} else {
			ret_duration = hourstr + hour + ":" + minutestr + minute + ":"
					+ secondstr + second;
		}

		return ret_duration;
	}
}
