package stubs.providers;

/** Stand-in for the system browser's bookmarks provider (content://browser/bookmarks). */
public class BrowserProvider extends SqlProvider {
	@Override
	protected String authority() {
		return "browser";
	}

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
				+ " visits INTEGER DEFAULT 0, date INTEGER, created INTEGER DEFAULT (strftime('%s','now') * 1000),"
				+ " bookmark INTEGER DEFAULT 0, favicon BLOB)" };
	}

	@Override
	protected void routes() {
		// No route for the browser's searches URI under this authority.
		route("bookmarks", "bookmarks");
		route("bookmarks/#", "bookmarks", "_id");
	}
}
