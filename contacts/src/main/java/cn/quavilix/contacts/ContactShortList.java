/*
 * Answers up to 300 contact phone numbers as JSON name and number pairs, filtered by listtype:
 * search, all, or any other value for starred numbers. Rows are read from the phone table and
 * dashes are stripped from each number. Duplicate numbers then collapse through a set, and the map
 * keeps the name from the last row seen for each number. Entries with no name or no number are
 * dropped before the list is written as {"mata":[...]}.
 */
package cn.quavilix.contacts;

import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.contacts.domain.MessageContact;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * query contacts on phone
 * 
 */
public class ContactShortList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Set once when the class loads. On the older branch rows sort by raw contact id, newest
	 * first; on the newer one by display name. Either way the provider returns at most 300 rows.
	 */
	public static String ORDER_BY;
	static {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {// 2.1以下版本
			ORDER_BY = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " desc limit 0,300";
		} else { // 2.2及以上版本
			ORDER_BY = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " asc limit 0,300";
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("contacts", "---------ContactShortList-------------");
		String listtype = request.getParameter("listtype");
		String value = request.getParameter("value");
		Log.d("contacts", "listtype=" + listtype + ",value=" + value + ",ORDER_BY=" + ORDER_BY);

		Cursor contactsCursor = null;

		if ("search".equalsIgnoreCase(listtype)) {
			// Non-empty input matches the name anywhere and, reversed, matches data4: input 138
			// becomes the pattern %831%.
			if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
				contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, ORDER_BY);
			} else {
				// data4 holds the reversed normalized number
				contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.Contacts.DISPLAY_NAME
						+ " like ? or data4  like ?", new String[] { "%" + value.trim() + "%",
						"%" + new StringBuffer(value.trim()).reverse().toString() + "%" }, ORDER_BY);
			}
		} else if ("all".equalsIgnoreCase(listtype)) {
			contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, ORDER_BY);
		} else {// star
			// Any listtype other than search or all, including a missing one, lists starred
			// numbers.
			Log.d("contacts", "search star ...");
			contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.STARRED
					+ "=1 ", null, ORDER_BY);
		}

		Set<String> phoneOnlyList = new HashSet<String>();
		Map<String, String> phoneNameMap = new HashMap<String, String>();
		String phoneNumber;

		if (contactsCursor != null) {
			while (contactsCursor.moveToNext()) {
				// Removing dashes makes 138-0000 and 1380000 the same key.
				phoneNumber = contactsCursor.getString(2).replaceAll("-", "");
				phoneOnlyList.add(phoneNumber);
				// A repeated number keeps the name of the last row read.
				phoneNameMap.put(phoneNumber, contactsCursor.getString(1));
			}
		}
		Log.d("contacts", "phoneOnlyList.size=" + phoneOnlyList.size());

		List<MessageContact> contacts = new ArrayList<MessageContact>();
		// Ids start at "2" because index is incremented before use; entries that are skipped still
		// use up a number.
		int index = 1;
		MessageContact mc = null;
		// The HashSet's iteration order, not ORDER_BY, decides the order of the output.
		for (String phone : phoneOnlyList) {
			mc = new MessageContact();
			mc.name = phoneNameMap.get(phone);
			mc.phone = phone;
			mc.id = "" + (++index);
			if (TextUtils.isEmpty(mc.name)) {
				continue;
			}
			if (TextUtils.isEmpty(mc.phone)) {
				continue;
			}
			contacts.add(mc);
		}
		String outjson = "{\"mata\":" + JSONValue.toJSONString(contacts) + "}";
		out.print(outjson);
		Log.d("contacts", "outjson=" + outjson);
		if (contactsCursor != null) {
			contactsCursor.close();
			contactsCursor = null;
			System.gc();
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
