/*
 * Queries one row per phone number, sorted by display name, into ContactListAdapter. Its
 * checkedStates list runs parallel to the cursor positions. Row taps and the select-all button
 * flip those flags, and showCounts then refreshes both button labels. Sharing writes the checked
 * rows as vCard 3.0 text to a .contact file and passes a single ShareItem to
 * MultipleShareActivity.add.
 */
package cn.quavilix.messenger.share;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.util.DeviceNameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The name-card picker: lists the phone's contacts with their numbers and shares the selected ones
 * as one name card, their vCards in a file of its own,
 * quavilix/contacts/<this phone's name>_<time>_<count>.contact.
 */
public class ShareNameCardActivity extends Activity {
	ContactListAdapter contactAdapter;
	Button selectAllButton;
	Button shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_list);
		// The list stub's layout is set now but inflated only later, when the list view is looked
		// up.
		ViewStub listStub = (ViewStub) findViewById(R.id.list_stub);
		listStub.setLayoutResource(R.layout.share_namecard_list);
		// The shared button panel is reused. Its delete button becomes the share button and its
		// uninstall button is hidden.
		View buttonPanel = ((ViewStub) findViewById(R.id.button_panel_stub)).inflate();
		View.OnClickListener buttons = new NameCardClickListener(this);
		selectAllButton = (Button) buttonPanel.findViewById(R.id.select_all_button);
		selectAllButton.setText(R.string.select_all);
		selectAllButton.setOnClickListener(buttons);
		shareButton = (Button) buttonPanel.findViewById(R.id.delete_button);
		shareButton.setText("分享(0)");
		shareButton.setOnClickListener(buttons);
		buttonPanel.findViewById(R.id.uninstall_button).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText(R.string.share_namecard_title);
		ListView list = (ListView) listStub.inflate().findViewById(R.id.namecard_list);
		// The query gives one row per number, so a contact with two numbers fills two rows. Column
		// 0 is the id, 1 the name and 2 the number; bindView and vCards read them by these
		// indexes.
		contactAdapter = new ContactListAdapter(this, getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME));
		list.setAdapter(contactAdapter);
		// This is a second listener instance. It holds only the activity, so it behaves exactly
		// like the buttons' listener.
		list.setOnItemClickListener(new NameCardClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// changeCursor(null) closes the contacts cursor that the adapter holds.
		contactAdapter.changeCursor(null);
	}

	final void showCounts() {
		// With all 3 of 3 checked, the button offers to deselect. With 0 rows the count must still
		// be above 0, so it offers select all.
		int count = Collections.frequency(contactAdapter.checkedStates, Boolean.TRUE);
		shareButton.setText("分享(" + count + ")");
		selectAllButton.setText(count > 0 && count == contactAdapter.getCount() ? R.string.deselect : R.string.select_all);
	}

	/** The selected contacts as vCard text, the format that the contacts import reads. */
	final String vCards() {
		StringBuilder cards = new StringBuilder();
		Cursor cursor = contactAdapter.getCursor();
		// Index i is both the flag and the cursor position, so checkedStates must line up with the
		// cursor's rows.
		for (int i = 0; i < contactAdapter.checkedStates.size(); i++) {
			if (!contactAdapter.checkedStates.get(i))
				continue;
			cursor.moveToPosition(i);
			String name = escape(cursor.getString(1));
			// Each card puts the name in both N (given-name part) and FN, and holds just this
			// row's number, typed CELL.
			cards.append("BEGIN:VCARD\r\nVERSION:3.0\r\nN:;").append(name).append(";;;\r\nFN:").append(name)
					.append("\r\nTEL;TYPE=CELL:").append(escape(cursor.getString(2))).append("\r\nEND:VCARD\r\n");
		}
		return cards.toString();
	}

	private static String escape(String value) {
		// Backslashes are escaped first, so the escapes added for ; and , are not doubled. For
		// example, "a;b" becomes "a\;b". A null value becomes an empty field.
		return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,");
	}

	/** Writes the name card and sends it to the share basket as one item. */
	final void shareSelected() {
		ArrayList items = new ArrayList();
		int count = Collections.frequency(contactAdapter.checkedStates, Boolean.TRUE);
		// With nothing selected no file is written, and an empty list is still passed to the
		// basket.
		if (count > 0) {
			File dir = new File(Environment.getExternalStorageDirectory(), "quavilix/contacts");
			dir.mkdirs();
			// With 3 contacts selected, the name ends in "_3.contact". The millisecond time keeps
			// repeated shares apart.
			File card = new File(dir, DeviceNameUtil.getDeviceName(this) + "_" + System.currentTimeMillis() + "_" + count
					+ ".contact");
			try {
				FileOutputStream out = new FileOutputStream(card);
				out.write(vCards().getBytes("UTF-8"));
				out.close();
				ShareItem item = new ShareItem();
				item.filePath = card.getPath();
				item.resName = count + "个联系人";
				item.mimeType = "contact";
				items.add(item);
			} catch (IOException e) {
				Log.e("share_namecard", "name card, e=" + e);
			}
		}
		MultipleShareActivity.add(this, items);
	}

	/** One row a contact's number: name, number, checked when selected. */
	static class ContactListAdapter extends CursorAdapter {
		List<Boolean> checkedStates;

		ContactListAdapter(Context context, Cursor cursor) {
			super(context, cursor, false);
			// The flags are sized once from the cursor's count, so they stay in step only while
			// the cursor's rows do not change.
			checkedStates = new ArrayList<Boolean>(Collections.nCopies(cursor.getCount(), Boolean.FALSE));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.share_namecard_item, parent, false);
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			((TextView) row.findViewById(R.id.contact_name)).setText(cursor.getString(1));
			((TextView) row.findViewById(R.id.contact_number)).setText(cursor.getString(2));
			((CheckBox) row.findViewById(R.id.contact_check)).setChecked(checkedStates.get(cursor.getPosition()));
		}
	}

	/** A row selects its contact, or unselects it; the buttons select all and share. */
	static class NameCardClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
		private final ShareNameCardActivity activity;

		NameCardClickListener(ShareNameCardActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<Boolean> states = activity.contactAdapter.checkedStates;
			// Flips the tapped row's flag. The redraw and the label update follow.
			states.set(position, !states.get(position));
			activity.contactAdapter.notifyDataSetChanged();
			activity.showCounts();
		}

		public void onClick(View view) {
			if (view.getId() == R.id.select_all_button) {
				List<Boolean> states = activity.contactAdapter.checkedStates;
				// If any row is unchecked, every row becomes checked; if all are checked, every
				// row is cleared. For example, 2 of 5 gives all 5 checked, and 5 of 5 gives none.
				// An empty list stays empty.
				Collections.fill(states, Collections.frequency(states, Boolean.TRUE) < states.size());
				activity.contactAdapter.notifyDataSetChanged();
				activity.showCounts();
			} else {
				// Any other button on this listener is the share button.
				activity.shareSelected();
			}
		}
	}
}
