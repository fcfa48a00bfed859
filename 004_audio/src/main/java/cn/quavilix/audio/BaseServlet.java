/*
 * Gives the audio servlets shared MediaStore access. init pulls a ContentResolver and a Context
 * from servlet-context attributes. The static count methods turn audio queries into totals, and
 * the load methods turn cursor rows into AudioInfo objects appended to a caller's list. The
 * resolver is static, so every subclass instance shares whichever one was stored last, and every
 * query helper needs init to have run first. Album covers are looked up by album id through the
 * albums content URI, both to choose an icon URL and to return a cover as JPEG bytes.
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
import android.provider.MediaStore.Audio;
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

public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 3203085156267153962L;
	/**
	 * Static and written in init, so it is null until some servlet instance has been initialised;
	 * every query helper dereferences it.
	 */
	public static ContentResolver contentResolver = null;

	private static File musicDir = new File(Environment.getExternalStorageDirectory(), "music");
	private static File ringtonesDir = new File(Environment.getExternalStorageDirectory(), "ringtones");
	static {
		if (!musicDir.exists())
			musicDir.mkdir();
		if (!ringtonesDir.exists())
			ringtonesDir.mkdir();
	}
	public final static String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public final static String appAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/audio";
	/**
	 * Per-instance, and needed by Formatter.formatFileSize in both load methods.
	 */
	public Context context = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		contentResolver = (ContentResolver) config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		context = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		String packageName = context.getApplicationInfo().packageName;
	}

	/**
	 * Counts only external-storage rows with IS_MUSIC set; a null cursor, or an exception while
	 * counting, yields 0.
	 */
	public static int countMusic() {
		Uri externalUri = Audio.Media.EXTERNAL_CONTENT_URI;// 设置外部存储的路径SD卡
		Cursor ex = contentResolver.query(externalUri, null, Audio.Media.IS_MUSIC + " = 1 " , null, null);
		int count = 0;
		if (ex != null) {
			try {
				count = ex.getCount();
				ex.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}


	public static int countRecentMusic(String date) {
		Uri externalUri = Audio.Media.EXTERNAL_CONTENT_URI;// 设置外部存储的路径SD卡
		// The argument is pasted into the SQL text unquoted, so it must be a numeric string. The
		// left side is the day difference, fractional days included, between the start of today's
		// date and the row's date_added seconds converted to local time.
		String where = Audio.Media.IS_MUSIC + " = 1 and (julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<" + date;

		Cursor ex = contentResolver.query(externalUri, null, where, null, null);
		int count = 0;
		if (ex != null) {
			try {
				count = ex.getCount();
				ex.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * The alarm, notification and ringtone counts each query internal and external storage for one
	 * flag and add the two cursor counts.
	 */
	public static int countAlarmRingtones() {
		Uri[] alarmStore = { MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };// 设置SDCard和手机存储器的路径
		Cursor ex0 = contentResolver.query(alarmStore[0], null, Audio.Media.IS_ALARM + "=1", null, null);
		Cursor ex1 = contentResolver.query(alarmStore[1], null, Audio.Media.IS_ALARM + "=1", null, null);
		int count = ex0.getCount() + ex1.getCount();
		ex0.close();
		ex1.close();
		return count;

	}

	public static int countNotificationRingtones() {
		Uri[] notificationStore = { MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };// 设置SDCard和手机存储器的路径
		Cursor ex0 = contentResolver.query(notificationStore[0], null, Audio.Media.IS_NOTIFICATION + "=1", null, null);
		Cursor ex1 = contentResolver.query(notificationStore[1], null, Audio.Media.IS_NOTIFICATION + "=1", null, null);
		int count = ex0.getCount() + ex1.getCount();
		ex0.close();
		ex1.close();
		return count;
	}

	public static int countRingtones() {
		Uri[] RingtoneStore = { MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };// 设置SDCard和手机存储器的路径
		Cursor ex0 = contentResolver.query(RingtoneStore[0], null, Audio.Media.IS_RINGTONE + "=1", null, null);
		Cursor ex1 = contentResolver.query(RingtoneStore[1], null, Audio.Media.IS_RINGTONE + "=1", null, null);
		int count = ex0.getCount() + ex1.getCount();
		ex0.close();
		ex1.close();
		return count;
	}

	public final InputStream getAlbumArt(String id) {
		InputStream in = null;
		if (TextUtils.isEmpty(id)) {
			return null;
		} else {
			try {
				// A non-numeric id throws here and ends in the catch, so the method returns null.
				int albumId = Integer.valueOf(id);
				String[] cols = new String[] { Audio.Albums.ALBUM_ART };// 专辑封面文件的绝对路径
				Uri uri = Uri.parse("content://media/external/audio/albums/" + albumId);
				Cursor cur = contentResolver.query(uri, cols, null, null, null);

				// Stays "-1" when the album has no row, which BitmapFactory cannot decode; the
				// null bitmap then fails at compress and the method returns null, as it does for
				// any other failure.
				String albumArt = "-1";
				if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
					cur.moveToNext();
					albumArt = cur.getString(0);
				}
				if (cur != null) {
					cur.close();
				}
				Log.d("audio", "albumArt=" + albumArt);
				Bitmap bm = BitmapFactory.decodeFile(albumArt);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encodes the cover as JPEG at quality 100 whatever its stored format, and
				// serves it from an in-memory copy.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] buffer = stream.toByteArray();
				in = new ByteArrayInputStream(buffer);

				Log.d("audio", "in=" + in);

			} catch (Exception e) {
				Log.e("ex", "getIcon error" + e);
			}
		}
		return in;
	}

	/**
	 * Appends one AudioInfo per matching external row to the given list and returns that same
	 * list; selection and sortOrder go straight to the query, and a null selection matches every
	 * row.
	 */
	public final List loadAudioList(List list, String selection, String sortOrder) {
		Uri externalUri = Audio.Media.EXTERNAL_CONTENT_URI;// 设置外部存储的路径SD卡
		Cursor exCur = contentResolver.query(externalUri, null, selection, null, sortOrder);
		while (exCur.moveToNext()) {
			AudioInfo audioInfo = new AudioInfo();
			audioInfo.id = String.valueOf(exCur.getLong(exCur.getColumnIndexOrThrow(Audio.Media._ID)));
			audioInfo.title = exCur.getString(exCur.getColumnIndexOrThrow(Audio.Media.TITLE));
			audioInfo.album = exCur.getString(exCur.getColumnIndex(Audio.Media.ALBUM));
			audioInfo.albumId = exCur.getString(exCur.getColumnIndex(Audio.Media.ALBUM_ID));
			audioInfo.artist = exCur.getString(exCur.getColumnIndex(Audio.Media.ARTIST));
			// albumKey holds the album id, the same value as albumId.
			audioInfo.albumKey = exCur.getString(exCur.getColumnIndexOrThrow(Audio.Media.ALBUM_ID));
			audioInfo.duration = formatDuration(exCur.getLong(exCur.getColumnIndex(Audio.Media.DURATION)),
					exCur.getLong(exCur.getColumnIndexOrThrow(Audio.Media.SIZE)));
			audioInfo.size = Formatter.formatFileSize(context, exCur.getLong(exCur.getColumnIndexOrThrow(Audio.Media.SIZE)));
			audioInfo.mimeType = exCur.getString(exCur.getColumnIndexOrThrow(Audio.Media.MIME_TYPE));
			audioInfo.data = exCur.getString(exCur.getColumnIndexOrThrow(Audio.Media.DATA));
			
			String albumId = exCur.getString(exCur.getColumnIndex(Audio.Media.ALBUM_ID));
			String[] cols = new String[] { Audio.Albums.ALBUM_ART };// 专辑封面文件的绝对路径
			Uri uri = Uri.parse("content://media/external/audio/albums/" + albumId);
			// One extra query per song; a non-empty ALBUM_ART path switches the icon to the fetch
			// URL that serves the cover, otherwise the generic audio icon is used.
			Cursor cur = contentResolver.query(uri, cols, null, null, null);
			boolean hasCover = false;
			if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
				cur.moveToNext();
				// 有封面
				if (!TextUtils.isEmpty(cur.getString(0))) {
					hasCover = true;
				}
			}
			if (cur != null) {
				cur.close();
			}
			if (hasCover) {
				audioInfo.iconUrl = "/audio/fetch?albumid="+exCur.getString(exCur.getColumnIndex(Audio.Media.ALBUM_ID));// 设置专辑封面的url
			} else {
				audioInfo.iconUrl = "/icons/audio.png";
			}
			list.add(audioInfo);
		}
		
		if (exCur != null) {
			exCur.close();
		}
		return list;
	}

	/**
	 * Maps rows the same way as loadAudioList but for any content URI, with no cover lookup, so
	 * every entry gets the music icon.
	 */
	public final List loadAudioListFromUri(List list, Uri uri, String selection, String sortOrder) {
		Cursor exCur = contentResolver.query(uri, null, selection, null, sortOrder);
		while (exCur.moveToNext()) {
			AudioInfo audioInfo = new AudioInfo();
			audioInfo.id = String.valueOf(exCur.getLong(exCur.getColumnIndexOrThrow(Audio.Media._ID)));
			audioInfo.title = exCur.getString(exCur.getColumnIndexOrThrow(Audio.Media.TITLE));
			audioInfo.album = exCur.getString(exCur.getColumnIndex(Audio.Media.ALBUM));
			audioInfo.albumId = exCur.getString(exCur.getColumnIndex(Audio.Media.ALBUM_ID));
			audioInfo.artist = exCur.getString(exCur.getColumnIndex(Audio.Media.ARTIST));
			audioInfo.albumKey = exCur.getString(exCur.getColumnIndexOrThrow(Audio.Media.ALBUM_ID));
			audioInfo.duration = formatDuration(exCur.getLong(exCur.getColumnIndex(Audio.Media.DURATION)),
					exCur.getLong(exCur.getColumnIndexOrThrow(Audio.Media.SIZE)));
			audioInfo.size = Formatter.formatFileSize(context, exCur.getLong(exCur.getColumnIndexOrThrow(Audio.Media.SIZE)));
			audioInfo.data = exCur.getString(exCur.getColumnIndexOrThrow(Audio.Media.DATA));
			audioInfo.mimeType = exCur.getString(exCur.getColumnIndexOrThrow(Audio.Media.MIME_TYPE));
			audioInfo.iconUrl = "/icons/music.png";
			list.add(audioInfo);
		}
		if (exCur != null) {
			exCur.close();
		}
		return list;
	}

	// 时长格式化为 mm:ss 或 hh:mm:ss，时长缺失时按文件大小估算
	private static String formatDuration(long duration, long length) {
		// A missing duration (0 or -1) is estimated from the byte size with truncating integer
		// steps; for 1,048,576 bytes: ×8192 = 8,589,934,592, /6400 = 1,342,177, ×1000/1024/1024 =
		// 1,279, ×1000 = 1,279,000 ms, shown as "21:19".
		if (duration == 0 || duration == -1) {
			duration = (length << 3 << 10) / 6400L * 1000L / 1024L / 1024L * 1000L;
		}
		int hours = (int) (duration / (3600 * 1000));
		int minutes = (int) ((duration - hours * 3600 * 1000) / (60 * 1000));
		// Seconds are what remains after whole hours and minutes; 3,725,000 ms gives 1 h, 2 min
		// and 5 s, formatted "01:02:05".
		int seconds = (int) (duration / (1000) - hours * 3600 - minutes * 60);

		String hourZero = "";
		String minuteZero = "";
		String secondZero = "";
		if (hours < 10) {
			hourZero = "0";
		}
		if (minutes < 10) {
			minuteZero = "0";
		}
		if (seconds < 10) {
			secondZero = "0";
		}

		// Under an hour the hour field is dropped, leaving mm:ss.
		if (hours == 0) {
			return minuteZero + minutes + ":" + secondZero + seconds;
		} else {
			return hourZero + hours + ":" + minuteZero + minutes + ":" + secondZero + seconds;
		}
	}
}
