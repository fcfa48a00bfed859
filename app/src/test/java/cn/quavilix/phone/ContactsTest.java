/*
 * Drives the contacts web app through the harness inherited from PhoneTest. Each test seeds the
 * contacts and SIM providers with insert, reads JSON from /contacts/ContactList or
 * ContactShortList through desk, and checks names, numbers and order by substring. A contact is
 * one raw_contacts row plus name and phone data rows keyed by its id, so the endpoints see it as
 * the system would store it. The import tests upload vCard files to ContactImport, then check both
 * what the list shows and how many provider rows were stored.
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;

import java.io.File;
import java.util.Base64;
import java.util.Collections;

import org.junit.Test;

/** The contacts web app and its vCard import. */
public class ContactsTest extends PhoneTest {
	private static final String CONTACTS = "content://com.android.contacts/";

	/**
	 * Inserts a raw contact with the given starred flag, then attaches a name row and a phone row
	 * through its id. Returns that raw id so callers can add more data rows, such as group
	 * membership.
	 */
	private long contact(String name, String number, int starred) {
		long raw = ContentUris.parseId(insert(CONTACTS + "raw_contacts", "starred", starred));
		insert(CONTACTS + "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/name", "data1", name);
		insert(CONTACTS + "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", number);
		return raw;
	}

	/**
	 * Seeds four entries: starred Alice, unstarred Bob in the group Friends, and a SIM-only entry
	 * through the icc/adn provider. Each list type then has something to match and something to
	 * leave out.
	 */
	private void book() {
		contact("Alice", "138-0013-8000", 1);
		long bob = contact("Bob", "10086", 0);
		// The membership row stores the group's row id in data1, not its title.
		long friends = ContentUris.parseId(insert(CONTACTS + "groups", "title", "Friends"));
		insert(CONTACTS + "data", "raw_contact_id", bob, "mimetype", "vnd.android.cursor.item/group_membership", "data1", friends);
		insert("content://icc/adn", "tag", "SimPal", "number", "10010");
	}

	private String list(String query) {
		return desk("/contacts/ContactList?" + query).body;
	}

	@Test
	public void listsEachType() {
		book();
		String all = list("listtype=all");
		// Bob, inserted after Alice, must come before her in the all list.
		assertTrue(all, all.indexOf("\"nm\":\"Bob\"") < all.indexOf("\"nm\":\"Alice\""));
		assertTrue(list("listtype=star").matches(".*\"nm\":\"Alice\".*") && !list("listtype=star").contains("Bob"));
		String group = list("listtype=group&value=Friends");
		assertTrue(group, group.contains("\"nm\":\"Bob\"") && !group.contains("Alice"));
		// Search matches inside a name: "lic" finds Alice.
		assertTrue(list("listtype=search&value=lic").contains("\"nm\":\"Alice\""));
		// A number fragment also searches. "1008" starts Bob's 10086, while Alice's number is
		// stored with dashes and does not match.
		String byNumber = list("listtype=search&value=1008");
		assertTrue(byNumber, byNumber.contains("Bob") && !byNumber.contains("Alice"));
		assertTrue(list("listtype=sim").contains("\"nm\":\"SimPal\",\"ph\":\"10010\""));
		// An st of 1, a group request without a value, and a request with no listtype all give the
		// empty mata array rather than an error.
		assertEquals("{\"mata\":[]}", list("listtype=all&st=1"));
		assertEquals("{\"mata\":[]}", list("listtype=group"));
		assertEquals("{\"mata\":[]}", list(""));
	}

	@Test
	public void shortListForTheMessagePicker() {
		book();
		// The message picker's short list returns each hit with its name and number together.
		String search = desk("/contacts/ContactShortList?listtype=search&value=Bo").body;
		assertTrue(search, search.contains("\"nm\":\"Bob\",\"ph\":\"10086\"") && !search.contains("Alice"));
		String all = desk("/contacts/ContactShortList?listtype=all").body;
		// Alice's number comes back with its dashes removed.
		assertTrue(all, all.contains("\"ph\":\"13800138000\"") && all.contains("Bob"));
		// With no listtype, the short list gives starred contacts only.
		String starred = desk("/contacts/ContactShortList").body;
		assertTrue(starred, starred.contains("Alice") && !starred.contains("Bob"));
	}

	@Test
	public void importsVcardsOfBothVersions() throws Exception {
		// One file holds three cards: two in version 2.1 and one in 3.0. The last card has a
		// quoted-printable UTF-8 name, so both versions and the decoding are exercised.
		File cards = write(new File(folder("vcf"), "cards.vcf"), "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Zhang;San\r\n"
				+ "FN:Zhang San\r\nTEL;CELL:13900001111\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:3.0\r\nN:Li;Si;;;\r\n"
				+ "FN:Li Si\r\nTEL;TYPE=WORK:010-12345678\r\nEMAIL:ls@example.com\r\nORG:Example Co\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B=E4=BA=94\r\n"
				+ "TEL;HOME:02087654321\r\nEND:VCARD\r\n");
		// The import answers "1" when it succeeds. The file goes as a multipart part with no extra
		// form fields.
		assertEquals("1", upload("http://127.0.0.1:2012/contacts/ContactImport", Collections.emptyList(), cards).body);
		String all = list("listtype=all");
		for (String person : new String[] { "\"nm\":\"Zhang San\",\"ph\":\"13900001111\"", "\"nm\":\"Li Si\"", "\"nm\":\"王五\"" })
			assertTrue(all, all.contains(person));
		// Exactly one raw contact per card, so no card was split or merged.
		assertEquals(3, count(CONTACTS + "raw_contacts", null));
		// The ORG line of the 3.0 card becomes an organization data row.
		assertEquals(1, count(CONTACTS + "data", "mimetype = 'vnd.android.cursor.item/organization' AND data1 = 'Example Co'"));
		// An upload without a file answers "-1", and so does a card of version 4.0.
		assertEquals("-1", upload("http://127.0.0.1:2012/contacts/ContactImport", Collections.emptyList()).body);
		File unknown = write(new File(folder("vcf"), "v4.vcf"), "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Zed\r\nTEL:123\r\nEND:VCARD\r\n");
		assertEquals("-1", upload("http://127.0.0.1:2012/contacts/ContactImport", Collections.emptyList(), unknown).body);
	}

	@Test
	public void iconIsTheContactsPhotoOrTheDefault() throws Exception {
		// Only needs to come back byte for byte from the stored photo.
		byte[] png = new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		File card = write(new File(folder("vcf"), "photo.vcf"), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Pic\r\nN:;Pic;;;\r\n"
				+ "TEL:13711112222\r\nPHOTO;ENCODING=b;TYPE=PNG:" + Base64.getEncoder().encodeToString(png) + "\r\nEND:VCARD\r\n");
		upload("http://127.0.0.1:2012/contacts/ContactImport", Collections.emptyList(), card);
		// A contact with a photo lists an icon link keyed by its number, with the slashes escaped
		// in the JSON.
		assertTrue(list("listtype=all").contains("\"ic\":\"\\/contacts\\/fetchicon?contact_number=13711112222\""));
		// The lookup finds the photo even when the number is asked for with a +86 prefix, and
		// returns the bytes unchanged.
		assertArrayEquals(png, desk("/contacts/fetchicon?contact_number=" + encode("+8613711112222")).bytes);
		// A number with no contact redirects to the default icon instead of failing.
		assertTrue(desk("/contacts/fetchicon?contact_number=999").location.endsWith("/icons/ic_ct_df.png"));
	}
}
