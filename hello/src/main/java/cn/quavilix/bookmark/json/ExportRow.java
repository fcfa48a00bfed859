package cn.quavilix.bookmark.json;

/**
 * One line of a bookmark export file: number,title,url,visits,created. BookMarkImport reads it
 * back.
 */
public final class ExportRow {
	public String number = "";
	public String title = "";
	public String url = "";
	public String visits = "";
	public String created = "";

	@Override
	public String toString() {
		return number + "," + title + "," + url + "," + visits + "," + created + "\r\n";
	}
}
