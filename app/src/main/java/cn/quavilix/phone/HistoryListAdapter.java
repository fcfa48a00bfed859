/*
 * Adapts a list of string maps to two-line rows: each map's who and value keys make the first
 * line, and its time key the second. Rows are inflated from the platform's two-line layout or
 * reused from convertView.
 */
package cn.quavilix.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of the history list: who and value on the first line, the time on the second.
 */
class HistoryListAdapter extends BaseAdapter {
	private final Context context;
	private final List<Map<String, String>> items;

	HistoryListAdapter(Context context, HistoryActivity activity, List<Map<String, String>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_2, parent, false);
		// A missing who or value key shows as the word null, because string concatenation writes
		// null that way.
		Map<String, String> item = items.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.get("who") + ": " + item.get("value"));
		((TextView) row.findViewById(android.R.id.text2)).setText(item.get("time"));
		return row;
	}
}
