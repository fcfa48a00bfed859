package stubs.providers;

/**
 * Stand-in for the phone's SMS provider (content://sms): the messages, and the threads and
 * canonical addresses that group them by address.
 */
public class SmsProvider extends SqlProvider {
	private static final String[] FOLDERS = { "inbox", "sent", "draft", "outbox", "failed", "queued" };

	@Override
	protected String authority() {
		return "sms";
	}

	@Override
	protected String[] schema() {
		// Threads key on the exact address text, where the platform matches addresses as phone
		// numbers.
		return new String[] {
				"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " person INTEGER, date INTEGER DEFAULT (strftime('%s','now') * 1000), protocol INTEGER,"
						+ " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER DEFAULT 1,"
						+ " subject TEXT, body TEXT, service_center TEXT, seen INTEGER DEFAULT 0)",
				"CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)",
				"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT UNIQUE,"
						+ " date INTEGER, message_count INTEGER DEFAULT 0, snippet TEXT, read INTEGER DEFAULT 1)",
				"CREATE TRIGGER sms_thread AFTER INSERT ON sms WHEN new.thread_id IS NULL BEGIN"
						+ " INSERT OR IGNORE INTO canonical_addresses (address) VALUES (new.address);"
						+ " INSERT OR IGNORE INTO threads (recipient_ids)"
						+ "  SELECT _id FROM canonical_addresses WHERE address = new.address;"
						+ " UPDATE sms SET thread_id = (SELECT t._id FROM threads t, canonical_addresses c"
						+ "  WHERE t.recipient_ids = c._id AND c.address = new.address) WHERE _id = new._id;"
						+ " END",
				"CREATE TRIGGER sms_thread_summary AFTER UPDATE OF thread_id ON sms BEGIN"
						+ " UPDATE threads SET date = new.date, snippet = new.body,"
						+ "  message_count = (SELECT count(*) FROM sms WHERE thread_id = new.thread_id)"
						+ "  WHERE _id = new.thread_id;"
						+ " END" };
	}

	@Override
	protected void routes() {
		// A delete leaves message_count and snippet unchanged, while the platform updates them.
		route("", "sms");
		route("#", "sms", "_id");
		for (int i = 0; i < FOLDERS.length; i++) {
			fixed(FOLDERS[i], "sms", "type", i + 1);
			fixed(FOLDERS[i] + "/#", "sms", "type", i + 1, "_id");
		}
	}
}
