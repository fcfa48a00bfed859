package stubs.providers;

/** Stand-in for the phone's call log provider (content://call_log/calls). */
public class CallLogProvider extends SqlProvider {
	@Override
	protected String authority() {
		return "call_log";
	}

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " date INTEGER DEFAULT (strftime('%s','now') * 1000), duration INTEGER DEFAULT 0, type INTEGER,"
				+ " new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER, numberlabel TEXT)" };
	}

	@Override
	protected void routes() {
		// No route for calls/filter, the platform's lookup of calls by number.
		route("calls", "calls");
		route("calls/#", "calls", "_id");
	}
}
