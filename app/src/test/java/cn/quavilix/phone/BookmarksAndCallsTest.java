/*
 * Tests the bookmark and call-log web apps: rows are inserted into the browser and call-log
 * providers, then the listing, export and import answers are checked against those rows.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

/** The root web app's browser bookmarks and call log. */
public class BookmarksAndCallsTest extends PhoneTest {
	private static final String BOOKMARKS = "content://browser/bookmarks";

	private void bookmarks() {
		// Two rows are bookmarks and one is only a visited page, so the default browser folder
		// counts two.
		insert(BOOKMARKS, "title", "Zeta", "url", "http://zeta.example/", "bookmark", 1, "visits", 3);
		insert(BOOKMARKS, "title", "Alpha", "url", "http://alpha.example/", "bookmark", 1);
		insert(BOOKMARKS, "title", "Visited", "url", "http://visited.example/", "bookmark", 0);
	}

	@Test
	public void folderListCountsTheBookmarks() {
		bookmarks();
		assertTrue(desk("/bookmark/BookMarkDirList").body.contains("\"tt\":\"默认浏览器\",\"num\":\"2\""));
	}

	@Test
	public void listIsOrderedByTitle() {
		bookmarks();
		String list = desk("/bookmark/BookMarkList?listtype=com.android.browser&value=com.android.browser").body;
		// Ids follow insertion order, so Alpha is id 2 yet sorts before Zeta, id 1, by title.
		assertTrue(list, list.matches("\\{\"mata\":\\[\\{\"id\":\"2\",\"tt\":\"Alpha\".*\\{\"id\":\"1\",\"tt\":\"Zeta\".*\\]\\}"));
		assertEquals("{\"mata\":[]}", desk("/bookmark/BookMarkList").body);
	}

	@Test
	public void exportReadsBackOnImport() throws Exception {
		bookmarks();
		String exported = desk("/bookmark/BookMarkExport").body;
		assertTrue(exported, exported.contains("\r\n0,Zeta,http://zeta.example/,3,"));
		File file = write(new File(folder("export"), "bookmarks.txt"), exported);
		Answer imported = upload("http://127.0.0.1:2012/bookmark/BookMarkImport", Collections.emptyList(), file);
		assertEquals("1", imported.body);
		// Importing the export adds Zeta again with its visit count, so two such rows exist; an
		// upload with no file answers -1.
		assertEquals(2, count(BOOKMARKS, "title = 'Zeta' AND visits = 3 AND bookmark = 1"));
		assertEquals("-1", upload("http://127.0.0.1:2012/bookmark/BookMarkImport", Collections.emptyList()).body);
		insert(BOOKMARKS, "url", "http://untitled.example/", "bookmark", 1);
		// A bookmark with no title exports an empty title field.
		assertTrue(desk("/bookmark/BookMarkExport").body.contains(",,http://untitled.example/,"));
	}

	private void calls() {
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; the types 1, 3 and 2
		// are expected to give one call in each category.
		insert("content://call_log/calls", "number", "10086", "type", 1, "duration", 3725, "date", 1000, "name", "Carrier");
		insert("content://call_log/calls", "number", "13800138000", "type", 3, "date", 2000);
		insert("content://call_log/calls", "number", "13900000000", "type", 2, "duration", 59, "date", 3000);
	}

	@Test
	public void categoriesCountEachKind() {
		calls();
		String list = desk("/call/CallDirList").body;
		for (String category : new String[] { "未接电话\",\"num\":\"1", "已接电话\",\"num\":\"1", "已拨电话\",\"num\":\"1",
				"全部电话\",\"num\":\"3" })
			assertTrue(list, list.contains(category));
	}

	@Test
	public void callListsAreNewestFirstWithDurations() {
		calls();
		String all = desk("/call/CallList?listtype=all").body;
		// Newest first by date: 3000, then 2000, then 1000.
		assertTrue(all, all.indexOf("13900000000") < all.indexOf("13800138000")
				&& all.indexOf("13800138000") < all.indexOf("10086"));
		assertTrue(all, all.contains("\"dur\":\"01:02:05\"") && all.contains("\"nm\":\"Carrier\""));
		String missed = desk("/call/CallList?listtype=notaccept").body;
		// The missed list is expected to include the type 3 call and not the type 1 call.
		assertTrue(missed, missed.contains("13800138000") && !missed.contains("10086"));
		assertEquals("{\"mata\":[]}", desk("/call/CallList?listtype=").body);
	}
}
