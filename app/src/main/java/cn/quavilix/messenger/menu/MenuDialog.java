/*
 * Entries live in a list that the grid's anonymous adapter reads every time it draws a cell, and
 * addItem only appends to that list. Every tap goes through a wrapper that closes the dialog and
 * then passes the same position to the caller's listener.
 */
package cn.quavilix.messenger.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavilix.messenger.R;

import java.util.ArrayList;
import java.util.List;

/** A popup grid of entries, each an icon above its title; a tap on one closes it. */
public class MenuDialog extends Dialog {
	/**
	 * The adapter reads this list directly. addItem does not notify it, so new entries appear the
	 * next time the grid asks its adapter.
	 */
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private final GridView grid;

	public MenuDialog(Context context) {
		super(context);
		// The content view must be set first; otherwise findViewById finds no grid.
		setContentView(R.layout.menu_dialog);
		grid = (GridView) findViewById(R.id.menu_grid);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View cell, ViewGroup parent) {
				// A recycled cell is reused, and its icon and title are always set again.
				if (cell == null)
					cell = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, parent, false);
				((ImageView) cell.findViewById(R.id.menu_icon)).setImageDrawable(items.get(position).icon);
				((TextView) cell.findViewById(R.id.menu_title)).setText(items.get(position).title);
				return cell;
			}
		});
	}

	public void addItem(MenuItem item) {
		items.add(item);
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is closed before the caller's listener runs, on every tap.
				dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
	}
}
