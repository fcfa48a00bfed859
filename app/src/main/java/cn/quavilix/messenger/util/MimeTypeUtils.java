package cn.quavilix.messenger.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * The MIME type of a file, by its extension.
 */
public class MimeTypeUtils {
	/** Null when the extension is unknown (a ".contact" name card among them) or missing. */
	public static String getMimeType(Context context, File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot == -1)
			return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}
}
