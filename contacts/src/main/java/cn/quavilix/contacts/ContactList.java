/*
 * Answers a JSON list of contacts chosen by the listtype parameter: search, sim, group, all or
 * star. Each branch queries the contacts provider through resolver, turns each row's raw contact
 * id into a UIRight filled by fetchOnePersonOnUI, and wraps the list as {"mata":[...]}. Every
 * branch except sim is paged at 24 rows, starting at st times 24. A missing listtype or an empty
 * group value answers an empty list, and an unrecognised listtype does the same.
 */
package cn.quavilix.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.contacts.domain.UIRight;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * get list of contacts
 * 
 */
public class ContactList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Reply used when there is nothing to list; clients read the array under the key mata.
	 */
	public static String NULL_LIST_OUT_JSON = "{\"mata\":[]}";

	public static final String SELECTION_BY;// display_name sort_key data1
	static {
		SELECTION_BY = "display_name like '%?%' or sort_key like '%?%' or data1 like '%?%' ";
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("contacts", "---------ContactList-------------");
		String listtype = request.getParameter("listtype");
		String value = request.getParameter("value");
		String rf = request.getParameter("rf");
		String st = request.getParameter("st");
		if (TextUtils.isEmpty(st)) {
			st = "0";
		}
		int page = 24;
		// st is a zero-based page index: st=2 gives offset 48, so ORDER_BY becomes "sort_key desc
		// limit 48,24". A non-numeric st makes parseInt throw NumberFormatException.
		int startPageNumber = Integer.parseInt(st) * page;
		String ORDER_BY = "sort_key desc limit " + startPageNumber + "," + page;
		Log.d("contacts", "listtype=" + listtype + ",value=" + value + ",rf=" + rf + ",st=" + st + ",ORDER_BY="
				+ ORDER_BY);
		if (TextUtils.isEmpty(listtype)) {
			Log.e("contacts", "listtype is null");
			out.print(NULL_LIST_OUT_JSON);
			return;
		}

		Cursor contactsCursor = null;

		if ("search".equalsIgnoreCase(listtype)) {
			// An empty search, or the literal text null, lists one page of every phone row.
			if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
				contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.STARRED }, null, null, ORDER_BY);
			} else {
				String SELECTION = "1=1";
				String[] selectionArgs = null;
				// Below Froyo, SELECTION stays 1=1 with no arguments, so every phone row matches.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					String likeValue = "%" + value.trim() + "%";
					if (!TextUtils.isDigitsOnly(value) && (value.trim().length() == 1)) {// 单个非数字字符不查询号码字段
						SELECTION = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? or "
								+ ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " like ? ";
						selectionArgs = new String[] { likeValue, likeValue };
					} else {
						SELECTION = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? or "
								+ ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " like ? or "
								+ ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? ";
						// Names and sort keys match anywhere, but numbers match only as a prefix:
						// value 138 matches 13812345678 but not 01380.
						selectionArgs = new String[] { likeValue, likeValue, value.trim() + "%" };
					}
				}
				contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.STARRED }, SELECTION + "", selectionArgs, ORDER_BY);
			}
			List<UIRight> searchPersons = new ArrayList<UIRight>();
			UIRight searchPerson = new UIRight();
			// Rows come from the phone table, so a contact with two numbers appears twice; group
			// is set to its raw contact id.
			while (contactsCursor.moveToNext()) {
				if (!contactsCursor.isNull(0)) {
					searchPerson = new UIRight();
					searchPerson.id = contactsCursor.getString(0);
					searchPerson.group = searchPerson.id;
					searchPerson.star = contactsCursor.getString(1);
					fetchOnePersonOnUI(searchPerson.id, searchPerson);
					if ("#".equalsIgnoreCase(searchPerson.icon)) {
						searchPerson.icon = "/icons/icon_df_contact.png";
					}
					// A search result without a name shows its phone number instead.
					if (TextUtils.isEmpty(searchPerson.name)) {
						searchPerson.name = searchPerson.phone;
					}
					searchPersons.add(searchPerson);
				}
			}
			String outjson = "{\"mata\":" + JSONValue.toJSONString(searchPersons) + "}";
			out.print(outjson);
			out.flush();
			if (contactsCursor != null) {
				contactsCursor.close();
				contactsCursor = null;
				System.gc();
			}
			return;
		}

		if ("sim".equalsIgnoreCase(listtype)) {
			List<UIRight> personsSIM = new ArrayList<UIRight>();
			// SIM entries come from the icc/adn provider with a fixed SIM icon, no group and no
			// star; a null cursor yields an empty list.
			Uri uriSim = Uri.parse("content://icc/adn");
			Cursor cursorSim = resolver.query(uriSim, new String[] { "_id", "tag", "number" }, null, null, null);
			if (cursorSim != null) {
				Log.d("contacts", "sim_contacts_count" + cursorSim.getCount());
				while (cursorSim.moveToNext()) {
					String idsim = cursorSim.getString(0);
					String namesim = cursorSim.getString(1);
					String phoneNumbersim = cursorSim.getString(2);
					UIRight oneSimPerson = new UIRight();
					oneSimPerson.id = "" + idsim;
					oneSimPerson.name = namesim;
					oneSimPerson.phone = phoneNumbersim;
					oneSimPerson.icon = "/icons/ic_ct_df_sim.png";
					oneSimPerson.group = "";
					oneSimPerson.star = "0";
					personsSIM.add(oneSimPerson);
				}
				cursorSim.close();
			}
			String outJson = "{\"mata\":" + JSONValue.toJSONString(personsSIM) + "}";
			out.print(outJson);
			out.flush();
			return;
		}

		if ("group".equalsIgnoreCase(listtype)) {
			if (TextUtils.isEmpty(value)) {
				out.print(NULL_LIST_OUT_JSON);
				out.flush();
				return;
			}
			List<String> rawIds = getContactListByGroupName(value);
			String rawList = rawIds.toString();
			// The list text of the raw ids, for example [3, 7], becomes (3, 7) for the SQL in
			// clause.
			String idList = rawList.replace("[", "(").replace("]", ")");
			contactsCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
					ContactsContract.RawContacts._ID, ContactsContract.RawContacts.STARRED },
					ContactsContract.RawContacts.DELETED + "=0 and " + ContactsContract.RawContacts._ID + " in "
							+ idList.trim(), null, ORDER_BY);
		}

		if ("all".equalsIgnoreCase(listtype)) {
			Log.d("contacts", "11listtype=all,value=" + value + ",rf=" + rf);
			contactsCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
					ContactsContract.RawContacts._ID, ContactsContract.RawContacts.STARRED },
					ContactsContract.RawContacts.DELETED + "=0", null, ORDER_BY);
		}

		// Starred raw contacts that are not marked deleted.
		if ("star".equalsIgnoreCase(listtype)) {
			contactsCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
					ContactsContract.RawContacts._ID, ContactsContract.RawContacts.STARRED },
					ContactsContract.RawContacts.DELETED + "=0 and " + ContactsContract.RawContacts.STARRED + "=1",
					null, ORDER_BY);
		}

		List<UIRight> personsUI = new ArrayList<UIRight>();
		UIRight onePerson = new UIRight();
		// unknown listtype leaves the cursor null: answer with an empty list
		while (contactsCursor != null && contactsCursor.moveToNext()) {
			if (!contactsCursor.isNull(0)) {
				onePerson = new UIRight();
				onePerson.id = contactsCursor.getString(0);
				onePerson.star = contactsCursor.getString(1);
				onePerson.star_url = "";
				fetchOnePersonOnUI(onePerson.id, onePerson);
				if ("#".equalsIgnoreCase(onePerson.icon)) {
					onePerson.icon = "/icons/ic_ct_df.png";
				}
				if (TextUtils.isEmpty(onePerson.name)) {
					// Entries without a name get a fixed placeholder label.
					onePerson.name = "未命名";
				}
				// These rows come from RawContacts, so each raw contact appears once, unlike in
				// the search branch.
				onePerson.group = onePerson.id;
				personsUI.add(onePerson);
			}
		}
		String outJson = "{\"mata\":" + JSONValue.toJSONString(personsUI) + "}";
		out.print(outJson);
		out.flush();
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
