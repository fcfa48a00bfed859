package stubs.device;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Browser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's Browser.getAllBookmarks as on the Android the app targets: the bookmarks of the
 * browser's provider (android-all keeps the method, but empty).
 */
@Implements(Browser.class)
public class ShadowBrowser {
	@Implementation
	protected static Cursor getAllBookmarks(ContentResolver resolver) {
		return resolver.query(Browser.BOOKMARKS_URI, new String[] { "url" }, "bookmark = 1", null, null);
	}
}
