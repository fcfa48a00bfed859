package org.mortbay.fileop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Asks the platform's media scanner to index a file, so that it shows in the media lists.
 */
public class MediaFileScanner {
	/** Returns 1 when the scan was started, -1 when there is no such file. */
	public static int sanning(File file, Context context) {
		if (file == null || !file.isFile())
			return -1;
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return 1;
	}
}
