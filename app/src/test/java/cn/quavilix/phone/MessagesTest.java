/*
 * Tests the messages web app on a seeded SMS provider. It covers folder counts, lists by folder,
 * contact and search, export to text and import back, and sending to several numbers. One inbox
 * number carries a +86 prefix while the matching contact holds the bare number, so the tests also
 * check that both forms map to the same name.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The messages web app. */
public class MessagesTest extends PhoneTest {
	private static final String SMS = "content://sms/";

	/**
	 * Two inbox messages, one of them unread, and one sent reply. Alice's contact holds the number
	 * without +86, and it must still name the second inbox message.
	 */
	private void inbox() {
		insert(SMS + "inbox", "address", "10086", "body", "hello there", "read", 0, "date", 1000);
		insert(SMS + "inbox", "address", "+8613800138000", "body", "second", "read", 1, "date", 2000);
		insert(SMS + "sent", "address", "13800138000", "body", "reply", "read", 1, "date", 3000);
		long id = android.content.ContentUris.parseId(insert("content://com.android.contacts/raw_contacts"));
		insert("content://com.android.contacts/data", "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/name", "data1", "Alice");
		insert("content://com.android.contacts/data", "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/phone_v2",
				"data1", "13800138000");
	}

	@Test
	public void foldersCountAndRecentNumbersAreNamed() {
		inbox();
		String dirs = desk("/messages/MessageDirList").body;
		// One unread, two in the inbox, one sent, three in all. Recent numbers are grouped by
		// contact name, so Alice's two messages count together despite the prefix, and an unknown
		// number is shown as itself.
		for (String part : new String[] { "\"未读短信\",\"num\":\"1\"", "\"收件箱\",\"num\":\"2\"", "\"已发送\",\"num\":\"1\"",
				"\"全部短信\",\"num\":\"3\"", "\"tt\":\"Alice\",\"num\":\"2\"", "\"tt\":\"10086\",\"num\":\"1\"" })
			assertTrue(dirs, dirs.contains(part));
	}

	@Test
	public void listsByFolderContactAndSearch() {
		inbox();
		String inbox = desk("/messages/MessageList?listtype=folder&value=inbox").body;
		// The folder list shows newest first, and sent messages stay out of the inbox.
		assertTrue(inbox, inbox.indexOf("second") < inbox.indexOf("hello there") && !inbox.contains("reply"));
		assertTrue(desk("/messages/MessageList?listtype=folder&value=unread").body.contains("hello there"));
		assertEquals("{\"mata\":[]}", desk("/messages/MessageList?listtype=folder&value=all&st=1").body);
		assertEquals("{\"mata\":[]}", desk("/messages/MessageList?listtype=folder&value=draft").body);
		String contact = desk("/messages/MessageList?listtype=contact&value=10086").body;
		assertTrue(contact, contact.contains("\"ph\":\"10086\""));
		assertEquals("{\"mata\":[]}", desk("/messages/MessageList?listtype=contact&value=abc").body);
		// By this point the listings above have left no message unread.
		assertEquals(0, count(SMS, "read = 0"));
		String search = desk("/messages/MessageList?listtype=search&value=repl").body;
		// Search matches body text and names the other party from the contacts.
		assertTrue(search, search.contains("\"nm\":\"Alice\"") && !search.contains("second"));
	}

	@Test
	public void exportReadsBackOnAnotherPhone() throws Exception {
		inbox();
		String exported = desk("/messages/MessageExport?type=all").body;
		// Export writes CRLF-separated comma lines. The reply's line carries its number, the type
		// 2 (checked again after import) and its body.
		assertTrue(exported, exported.contains("\r\n1,13800138000,,1,2,reply,"));
		// All messages are deleted, so only the import can restore them.
		device.app.getContentResolver().delete(Uri.parse(SMS), null, null);
		File file = write(new File(folder("sms"), "messages.txt"), exported);
		assertEquals("1", upload("http://127.0.0.1:2012/messages/MessageImport", Collections.emptyList(), file).body);
		assertEquals(1, count(SMS, "type = 2 AND body = 'reply' AND address = '13800138000'"));
		// Import restores all three rows, and the reply keeps its sent type.
		assertEquals(3, count(SMS, null));
		// No file, or no export type, answers -1.
		assertEquals("-1", upload("http://127.0.0.1:2012/messages/MessageImport", Collections.emptyList()).body);
		assertEquals("-1", desk("/messages/MessageExport").body);
		// A message without a body is still exported.
		insert(SMS + "inbox", "address", "10010", "read", 1, "date", 4000);
		assertTrue(desk("/messages/MessageExport?type=all").body.contains(",10010,"));
	}

	@Test
	public void sendsToEachNumberAndKeepsItSent() {
		// Drains messages sent earlier, so the next call returns only this send.
		device.takeSentMessages();
		String text = "会议改到下午三点，地点在二楼的大会议室，请准时";
		assertEquals("1", http("http://127.0.0.1:2012/messages/MessageSend", null,
				"number=10086,13800138000,13900139000&message=" + encode(text)).body);
		String signed = text + "\r\n[通过青松助手]";
		// The first number gets the text as typed. The two later ones get it with a signature line
		// after CRLF, and those two signed copies are stored in the sent folder.
		assertEquals(Arrays.asList("10086: " + text, "13800138000: " + signed, "13900139000: " + signed), device.takeSentMessages());
		assertEquals(2, count(SMS + "sent", "body = ?", signed));
		// A request without a number answers -1.
		assertEquals("-1", desk("/messages/MessageSend?message=hi").body);
	}
}
