/*
 * Lists saved call or message history records kept in a single shared preference string. onCreate
 * parses that string into maps with "who", "value" and "time" keys. onResume builds the adapter
 * over the same list on first resume and refreshes it afterwards. A menu entry clears both the
 * list and the stored string.
 */
package cn.quavilix.phone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：记录页面
 * 
 * 
 */
public class HistoryActivity extends Activity {

	private ListView listView;
	private List historyItems = new ArrayList();
	private HistoryListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		listView = (ListView) findViewById(R.id.historyList);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		String value = sp.getString("history", "");
		// Records are separated by commas and fields by colons. A record such as "a:b:c" becomes
		// one entry. An empty preference gives one empty record, and any record without exactly
		// three fields is skipped.
		String[] items = value.split(",");
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				String[] msg = item.split(":");
				Log.d("history", "item = " + msg);
				if (msg.length == 3) {
					Map map = new HashMap();
					map.put("who", msg[0]);
					map.put("value", msg[1]);
					map.put("time", msg[2]);
					historyItems.add(map);
				}
			}
		}
		MobclickAgent.onError(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu clearMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE,
				R.string.clear);
		clearMenu.setIcon(R.drawable.menu_clear);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The clear item is added with id Menu.NONE, so this case matches it.
		case Menu.NONE:
			// The list is cleared in place because the adapter holds this same list object.
			historyItems.clear();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			Editor editor = sp.edit();
			editor.remove("history").commit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the list filled in onCreate is handed to a new adapter; later
		// resumes only notify it.
		if (adapter == null) {
			Log.d("history", "historyList size = " + historyItems.size());
			adapter = new HistoryListAdapter(this, this, historyItems);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
