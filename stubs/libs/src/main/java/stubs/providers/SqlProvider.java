package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stand-ins for the phone's system content providers: an SQLite database, and routes
 * from URI paths to its tables. As the platform's providers did, a query passes projection,
 * selection and sort order into the SQL as given, so a limit written into the sort order works.
 */
public abstract class SqlProvider extends ContentProvider {
	/** A URI path ("#" a number, "*" any segment), its table and the constraints on it. */
	static final class Route {
		final String path;
		final String table;
		/** Columns that the path's "#" and "*" segments fix, in order; null for a free one. */
		final String[] keys;
		/** A column value that the path fixes, such as a folder's message type. */
		final String fixedColumn;
		final Object fixedValue;

		Route(String path, String table, String[] keys, String fixedColumn, Object fixedValue) {
			this.path = path;
			this.table = table;
			this.keys = keys;
			this.fixedColumn = fixedColumn;
			this.fixedValue = fixedValue;
		}
	}

	private final List<Route> routes = new ArrayList<>();
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper helper;

	/** The statements that make the tables, views and triggers. */
	protected abstract String[] schema();

	/** Adds the routes of this provider. */
	protected abstract void routes();

	protected final void route(String path, String table, String... keys) {
		fixed(path, table, null, null, keys);
	}

	protected final void fixed(String path, String table, String column, Object value, String... keys) {
		matcher.addURI(authority(), path.isEmpty() ? null : path, routes.size());
		routes.add(new Route(path, table, keys, column, value));
	}

	protected abstract String authority();

	@Override
	public boolean onCreate() {
		routes();
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String statement : schema())
					db.execSQL(statement);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	protected final SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	protected final Route match(Uri uri) {
		int code = matcher.match(uri);
		if (code < 0)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return routes.get(code);
	}

	/** The values that the path's segments fix, as column = value. */
	private List<String[]> constraints(Uri uri, Route route) {
		List<String[]> fixed = new ArrayList<>();
		String[] pattern = route.path.split("/");
		List<String> segments = uri.getPathSegments();
		int key = 0;
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i].equals("#") || pattern[i].equals("*")) {
				String column = route.keys[key++];
				if (column != null)
					fixed.add(new String[] { column, segments.get(i) });
			}
		}
		if (route.fixedColumn != null)
			fixed.add(new String[] { route.fixedColumn, String.valueOf(route.fixedValue) });
		return fixed;
	}

	/**
	 * A builder on the route's table with the path's constraints as its own where clause; queries,
	 * updates and deletes go through it.
	 */
	protected SQLiteQueryBuilder builder(Uri uri, Route route) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(route.table);
		String and = "";
		for (String[] constraint : constraints(uri, route)) {
			builder.appendWhere(and + constraint[0] + "=");
			builder.appendWhereEscapeString(constraint[1]);
			and = " AND ";
		}
		return builder;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Route route = match(uri);
		return builder(uri, route).query(db(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Route route = match(uri);
		ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
		for (String[] constraint : constraints(uri, route))
			if (!row.containsKey(constraint[0]))
				row.put(constraint[0], constraint[1]);
		beforeInsert(route.table, row);
		long id = db().insert(route.table, "_id", row);
		if (id < 0)
			return null;
		String base = uri.toString().replaceAll("/+$", "");
		return ContentUris.withAppendedId(Uri.parse(base), id);
	}

	/** Fills in the columns that the platform's provider computes on insert. */
	protected void beforeInsert(String table, ContentValues row) {
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Route route = match(uri);
		return builder(uri, route).update(db(), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Route route = match(uri);
		return builder(uri, route).delete(db(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
