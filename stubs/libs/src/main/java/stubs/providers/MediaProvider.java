package stubs.providers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the phone's media provider (content://media): audio, video and images on the
 * external and internal volumes, with the albums and artists of the audio; and its scanner, which
 * indexes a file when the platform is asked to scan it.
 */
public class MediaProvider extends SqlProvider {
	private static final String[] VOLUMES = { "external", "internal" };
	private static final Map<String, String> TYPES = new HashMap<>();

	static {
		String[] types = { "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg",
				"wav", "audio/x-wav", "amr", "audio/amr", "mid", "audio/midi", "midi", "audio/midi",
				"flac", "audio/flac", "wma", "audio/x-ms-wma", "mp4", "video/mp4", "3gp", "video/3gpp",
				"avi", "video/avi", "mkv", "video/x-matroska", "wmv", "video/x-ms-wmv", "flv", "video/x-flv",
				"rmvb", "video/vnd.rn-realvideo", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
				"gif", "image/gif", "bmp", "image/x-ms-bmp", "webp", "image/webp" };
		for (int i = 0; i < types.length; i += 2)
			TYPES.put(types[i], types[i + 1]);
	}

	@Override
	protected String authority() {
		return "media";
	}

	@Override
	protected String[] schema() {
		String file = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER,"
				+ " mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER";
		String bucket = ", datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT";
		List<String> all = new ArrayList<>();
		for (String v : VOLUMES) {
			// Duration keeps its default of 0 for every scanned track or video, where the
			// platform's scanner reads the real length from the file.
			all.add("CREATE TABLE " + v + "_audio (" + file + ", duration INTEGER DEFAULT 0, artist TEXT,"
					+ " artist_id INTEGER, album TEXT, album_id INTEGER, is_music INTEGER DEFAULT 0,"
					+ " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
			all.add("CREATE TABLE " + v + "_video (" + file + bucket + ", duration INTEGER DEFAULT 0)");
			all.add("CREATE TABLE " + v + "_images (" + file + bucket + ", orientation INTEGER DEFAULT 0)");
			all.add("CREATE TABLE " + v + "_albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE,"
					+ " artist TEXT, album_art TEXT)");
			all.add("CREATE TABLE " + v + "_artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
			// An audio row's album and artist get their ids, as the platform's provider gives them.
			all.add("CREATE TRIGGER " + v + "_audio_album AFTER INSERT ON " + v + "_audio BEGIN"
					+ " INSERT OR IGNORE INTO " + v + "_albums (album, artist) VALUES (new.album, new.artist);"
					+ " INSERT OR IGNORE INTO " + v + "_artists (artist) VALUES (new.artist);"
					+ " UPDATE " + v + "_audio SET album_id = (SELECT _id FROM " + v + "_albums WHERE album = new.album),"
					+ " artist_id = (SELECT _id FROM " + v + "_artists WHERE artist = new.artist) WHERE _id = new._id;"
					+ " END");
		}
		return all.toArray(new String[0]);
	}

	/**
	 * No routes exist for the files table, genres or playlists that the platform's media provider
	 * also serves, so such URIs throw from match.
	 */
	@Override
	protected void routes() {
		for (String volume : VOLUMES) {
			for (String type : new String[] { "audio", "video", "images" }) {
				route(volume + "/" + type + "/media", volume + "_" + type);
				route(volume + "/" + type + "/media/#", volume + "_" + type, "_id");
			}
			route(volume + "/audio/albums", volume + "_albums");
			route(volume + "/audio/albums/#", volume + "_albums", "_id");
			route(volume + "/audio/artists", volume + "_artists");
			route(volume + "/audio/artists/#", volume + "_artists", "_id");
		}
	}

	/** As the platform's provider does, deleting a picture, video or audio row deletes its file. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Route route = match(uri);
		if (route.table.matches(".*_(audio|video|images)")) {
			Cursor rows = builder(uri, route).query(db(), new String[] { "_data" }, selection, selectionArgs, null, null, null);
			while (rows.moveToNext())
				if (rows.getString(0) != null)
					new File(rows.getString(0)).delete();
			rows.close();
		}
		return super.delete(uri, selection, selectionArgs);
	}

	/**
	 * The phone's media scanner: on ACTION_MEDIA_SCANNER_SCAN_FILE for a file, it indexes the file
	 * into the external volume by its kind, or updates its row when it has one.
	 */
	public static class Scanner extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			File file = new File(intent.getData().getPath());
			String name = file.getName();
			String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
			String mimeType = TYPES.get(extension);
			// A file whose extension is not in TYPES, or a path that is not a regular file, gets
			// no row, while the platform also records other files in its files table.
			if (!file.isFile() || mimeType == null)
				return;
			String kind = mimeType.startsWith("audio") ? "audio" : mimeType.startsWith("video") ? "video" : "images";
			Uri table = Uri.parse("content://media/external/" + kind + "/media");
			File folder = file.getParentFile();
			ContentValues row = new ContentValues();
			row.put("_data", file.getAbsolutePath());
			row.put("_display_name", name);
			row.put("_size", file.length());
			row.put("mime_type", mimeType);
			row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			row.put("date_added", System.currentTimeMillis() / 1000);
			row.put("date_modified", file.lastModified() / 1000);
			if (kind.equals("audio")) {
				String path = file.getAbsolutePath().toLowerCase(Locale.ROOT);
				boolean ringtone = path.contains("/ringtones/");
				boolean notification = path.contains("/notifications/");
				boolean alarm = path.contains("/alarms/");
				row.put("is_ringtone", ringtone ? 1 : 0);
				row.put("is_notification", notification ? 1 : 0);
				row.put("is_alarm", alarm ? 1 : 0);
				row.put("is_music", ringtone || notification || alarm ? 0 : 1);
				// Untagged files: the folder names the album, and the artist is unknown.
				row.put("album", folder.getName());
				row.put("artist", "<unknown>");
			} else {
				row.put("datetaken", file.lastModified());
				row.put("bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
				row.put("bucket_display_name", folder.getName());
			}
			String[] path = { file.getAbsolutePath() };
			if (context.getContentResolver().update(table, row, "_data = ?", path) == 0)
				context.getContentResolver().insert(table, row);
			if (kind.equals("audio"))
				findAlbumArt(context, file, folder);
		}

		/** An image beside the track named like cover, folder or albumart is its album's art. */
		private static void findAlbumArt(Context context, File file, File folder) {
			// Only a loose image file serves as art here, and art embedded in the track is not
			// read as the platform's scanner would; with several matches, listFiles order decides.
			File[] images = folder.listFiles((dir, n) -> n.toLowerCase(Locale.ROOT).matches("(.*cover.*|folder.*|albumart.*)\\.(jpe?g|png)"));
			if (images == null || images.length == 0)
				return;
			Cursor track = context.getContentResolver().query(Uri.parse("content://media/external/audio/media"),
					new String[] { "album_id" }, "_data = ?", new String[] { file.getAbsolutePath() }, null);
			if (track.moveToFirst()) {
				ContentValues art = new ContentValues();
				art.put("album_art", images[0].getAbsolutePath());
				context.getContentResolver().update(Uri.parse("content://media/external/audio/albums/" + track.getLong(0)),
						art, null, null);
			}
			track.close();
		}
	}
}
