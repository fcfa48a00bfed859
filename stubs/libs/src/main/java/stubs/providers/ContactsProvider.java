package stubs.providers;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Stand-in for the phone's contacts provider (content://com.android.contacts): raw contacts with
 * their data rows (name, phone, e-mail, organisation, group membership, photo), groups, one contact
 * for each raw contact, and the phone views and lookup built on them.
 */
public class ContactsProvider extends SqlProvider {
	static final String NAME = "vnd.android.cursor.item/name";
	static final String PHONE = "vnd.android.cursor.item/phone_v2";
	static final String PHOTO = "vnd.android.cursor.item/photo";

	@Override
	protected String authority() {
		return "com.android.contacts";
	}

	@Override
	protected String[] schema() {
		// Unlike the platform, which merges matching raw contacts, the aggregate trigger makes
		// each raw contact its own contact, with contact_id equal to its _id.
		return new String[] {
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
						+ " display_name TEXT, sort_key TEXT, times_contacted INTEGER DEFAULT 0)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
						+ " is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
						+ " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data15 BLOB)",
				"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
						+ " account_type TEXT, deleted INTEGER DEFAULT 0)",
				"CREATE TRIGGER raw_contact_aggregate AFTER INSERT ON raw_contacts BEGIN"
						+ " UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END",
				"CREATE TRIGGER raw_contact_name AFTER INSERT ON data WHEN new.mimetype = '" + NAME + "' BEGIN"
						+ " UPDATE raw_contacts SET display_name = new.data1, sort_key = new.data1"
						+ "  WHERE _id = new.raw_contact_id; END",
				"CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, sort_key AS sort_key,"
						+ " starred, times_contacted,"
						+ " (SELECT d._id FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + PHOTO
						+ "') AS photo_id,"
						+ " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + PHONE
						+ "') AS has_phone_number"
						+ " FROM raw_contacts r WHERE deleted = 0",
				"CREATE VIEW view_data AS SELECT d.*, r.contact_id, r.display_name, r.sort_key, r.starred"
						+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.deleted = 0",
				"CREATE VIEW phones AS SELECT * FROM view_data WHERE mimetype = '" + PHONE + "'",
				"CREATE VIEW photos AS SELECT * FROM view_data WHERE mimetype = '" + PHOTO + "'",
				"CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number,"
						+ " data2 AS type, data3 AS label, data4 FROM phones" };
	}

	@Override
	protected void routes() {
		route("raw_contacts", "raw_contacts");
		// Deleting a raw contact removes its row, where the platform only sets deleted to 1; its
		// data rows stay in data but drop out of the views.
		route("raw_contacts/#", "raw_contacts", "_id");
		route("data", "data");
		route("data/#", "data", "_id");
		route("data/phones", "phones");
		route("data/phones/#", "phones", "_id");
		route("contacts", "contacts");
		route("contacts/#", "contacts", "_id");
		route("contacts/#/photo", "photos", "contact_id");
		route("phone_lookup/*", "phone_lookup", (String) null);
		route("groups", "groups");
		route("groups/#", "groups", "_id");
	}

	/** A phone number's digits, last first: numbers that end alike start alike. */
	static String reversedDigits(String number) {
		return new StringBuilder(number.replaceAll("[^0-9]", "")).reverse().toString();
	}

	/** A phone row keeps its number's reversed digits in data4, which the lookup compares. */
	@Override
	protected void beforeInsert(String table, ContentValues row) {
		// On the platform, data4 of a phone row is the number in normalized E.164 form; here it
		// holds the reversed digits instead.
		if (table.equals("data") && PHONE.equals(row.getAsString("mimetype")) && row.getAsString("data1") != null)
			row.put("data4", reversedDigits(row.getAsString("data1")));
	}

	/** A lookup matches numbers that agree in their last seven digits, as the platform's does. */
	@Override
	protected SQLiteQueryBuilder builder(Uri uri, Route route) {
		SQLiteQueryBuilder builder = super.builder(uri, route);
		if (route.table.equals("phone_lookup")) {
			String digits = reversedDigits(uri.getLastPathSegment());
			builder.appendWhere("substr(data4, 1, 7) = "
					+ DatabaseUtils.sqlEscapeString(digits.substring(0, Math.min(7, digits.length()))));
		}
		return builder;
	}
}
