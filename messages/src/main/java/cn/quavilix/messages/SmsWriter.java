package cn.quavilix.messages;

import android.content.ContentResolver;
import android.content.ContentValues;

/**
 * Writes one line of a message export file (ExportRow.toLine) back into the phone's messages.
 */
public class SmsWriter {
	public static ContentResolver contentResolver;

	/** index,phoneNumber,contactName,read,type,body,date; a short line throws. */
	public static void writeLine(String line) {
		String[] cells = line.split(",");
		ContentValues values = new ContentValues();
		values.put("address", cells[1]);
		values.put("read", cells[3]);
		values.put("type", cells[4]);
		values.put("body", cells[5]);
		values.put("date", BaseServlet.parseDate(cells[6]));
		contentResolver.insert(BaseServlet.smsUri, values);
	}
}
