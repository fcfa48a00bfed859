package cn.quavilix.messages.model;

/**
 * One line of a message export file: index,phoneNumber,contactName,read,type,body,date.
 * SmsWriter reads it back.
 */
public final class ExportRow {
	public String index = "";
	public String phoneNumber = "";
	public String contactName = "";
	public String read = "";
	public String type = "";
	public String body = "";
	public String date = "";

	public String toLine() {
		return index + "," + phoneNumber + "," + contactName + "," + read + "," + type + "," + body + "," + date;
	}
}
