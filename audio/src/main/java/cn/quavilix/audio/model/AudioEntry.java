/*
 * Holds one audio item's metadata as strings and writes it by hand as a flat JSON object with
 * short keys. Every field starts at "-1", so an unset value still appears as "-1" in the output.
 */
package cn.quavilix.audio.model;

import android.util.Log;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class AudioEntry implements JSONAware {
    /**
     * id
     */
    public String id = "-1";

    /**
     * title
     */
    public String title = "-1";

    /**
     * Album
     */
    public String album = "-1";

    /**
     * albumId
     */
    public String albumId = "-1";

    /**
     * artist
     */
    public String artist = "-1";

    /**
     * artistId
     */
    public String artistId = "-1";

    /**
     * duration
     */
    public String duration = "-1";

    /**
     * size
     */
    public String size = "-1";

    /**
     * mimeType
     */
    public String mimeType = "-1";

    /**
     * icon
     */
    public String icon = "-1";

    public String url = "-1";

    @Override
    public final String toString() {
		// toString returns the JSON, so logging or string concatenation yields the serialized
		// form.
		return toJSONString();
    }

    /**
     * @see org.json.simple.JSONAware#toJSONString()
     */
    public final String toJSONString() {
		// Keys come out in a fixed order, id, tt, ab, abid, at, atid, sz, dur, mt, ic, url, which
		// is not the order the fields are declared. Every value is escaped and quoted, so even
		// size and duration are JSON strings.
		final StringBuffer sb = new StringBuffer("");
		sb.append("{");
	
		sb.append("\"" + "id" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(id) + "\"");
		sb.append(",");
	
		sb.append("\"" + "tt" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(title) + "\"");
		sb.append(",");

		sb.append("\"" + "ab" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(album) + "\"");
		sb.append(",");
	
		sb.append("\"" + "abid" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(albumId) + "\"");
		sb.append(",");

		sb.append("\"" + "at" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(artist) + "\"");
		sb.append(",");
	
		sb.append("\"" + "atid" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(artistId) + "\"");
		sb.append(",");
	
		sb.append("\"" + "sz" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(size) + "\"");
		sb.append(",");
	
		sb.append("\"" + "dur" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(duration) + "\"");
		sb.append(",");
	
		sb.append("\"" + "mt" + "\"");
		sb.append(":");
		// Only the subtype is sent: "audio/mpeg" becomes "mpeg".
		sb.append("\"" + JSONObject.escape(extractSubtype(mimeType)) + "\"");
		sb.append(",");
	
		sb.append("\"" + "ic" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(icon) + "\"");
		sb.append(",");
	
		sb.append("\"" + "url" + "\"");
		sb.append(":");
		// url is the last key, so no comma follows it.
		sb.append("\"" + JSONObject.escape(url) + "\"");
	
		sb.append("");
		sb.append("}");
		return sb.toString().trim();
    }

    /**
     * Returns the part of a MIME type after "/", or "null" if there is none.
     */
    private static String extractSubtype(String mimeType) {
		try {
			// For "audio/x/y" this returns "x". A value with no "/" throws on index 1, and null
			// throws on split; both are caught and give the literal string "null".
			String[] artists = mimeType.split("/");
			return artists[1];
		} catch (Exception e) {
			Log.e("images", "e=" + e);
			return "null";
		}
	}
}
