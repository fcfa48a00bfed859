/*
 * Base for the contacts servlets: init takes a ContentResolver and an Android Context from the
 * servlet context attributes, and the helpers use that resolver to read contact data rows.
 * fetchOnePersonOnUI fills a UIRight from one raw contact, and getContactListByGroupName gives raw
 * contact ids by group title.
 */
package cn.quavilix.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import cn.quavilix.contacts.domain.UIRight;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/*
 * 加入了主程序的上下文和ContentResolver成员，以及读取联系人的公用方法
 */
public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;

	/** 上传的vcf文件存放目录 */
	public static final String SDCARD_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/contacts";

	/**
	 * Per instance and set only in init, so the helpers below must not run before init.
	 */
	public ContentResolver resolver = null;
	public Context androidContext = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		resolver = (ContentResolver) config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		androidContext = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
	}

	/**
	 * Fills the person's name and first number from the raw contact's data rows; the icon is the
	 * contact photo's URL, or "#" when there is no photo.
	 */
	public void fetchOnePersonOnUI(String rawContactId, UIRight person) {
		// Rows come in _ID order, so the first phone row found is kept, and a phone the caller
		// already set is never replaced; with several name rows the last one wins.
		person.icon = "#";
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1 },
				Data.RAW_CONTACT_ID + "=?", new String[] { rawContactId }, Data._ID);
		// A null cursor leaves icon "#" and phone and name as the caller had them.
		if (cursor == null)
			return;
		boolean photo = false;
		while (cursor.moveToNext()) {
			String mimeType = cursor.getString(0);
			if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && person.phone == null)
				person.phone = cursor.getString(1);
			else if (android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType))
				person.name = cursor.getString(1);
			else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType))
				photo = true;
		}
		cursor.close();
		// The photo link is keyed on the number, so a contact with a photo but no number keeps
		// "#"; phone becomes "" so the length test can run.
		if (person.phone == null)
			person.phone = "";
		if (photo && person.phone.length() > 0)
			person.icon = "/contacts/fetchicon?contact_number=" + person.phone;
	}

	/** The raw contacts in the groups with this title. */
	public List<String> getContactListByGroupName(String title) {
		List<String> rawIds = new ArrayList<String>();
		// Matches membership rows whose group id belongs to any group with this exact title;
		// groups sharing a title are all included, so a raw contact in two of them appears twice.
		// A null cursor gives an empty list.
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
				Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + " IN (SELECT " + Groups._ID
						+ " FROM groups WHERE " + Groups.TITLE + "=?)",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, title }, null);
		while (cursor != null && cursor.moveToNext())
			rawIds.add(String.valueOf(cursor.getLong(0)));
		if (cursor != null)
			cursor.close();
		return rawIds;
	}
}
