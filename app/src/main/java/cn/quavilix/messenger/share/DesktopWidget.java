/*
 * Shows a grid of icon-and-label cells built from the options array resource. Each entry names a
 * nested typed array that holds an image resource at index 0 and a label at index 1. The lifecycle
 * hooks report the screen to MobclickAgent.
 */
package cn.quavilix.messenger.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.quavilix.messenger.R;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesktopWidget extends Activity {
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop_widget);

		gridView = (GridView) findViewById(R.id.gridview);

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Each element is itself the resource id of a nested typed array.
		TypedArray optionArray = getResources().obtainTypedArray(R.array.options);
		for (int i = 0; i < optionArray.length(); i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			TypedArray itemArray = getResources().obtainTypedArray(optionArray.getResourceId(i, 0));
			item.put("ItemImage", itemArray.getResourceId(0, 0));
			// The label comes from a second obtain of the same nested array, not from the first
			// one.
			itemArray = getResources().obtainTypedArray(optionArray.getResourceId(i, 0));
			item.put("ItemText", itemArray.getString(1));
			list.add(item);
		}

		IconGridAdapter adapter = new IconGridAdapter(DesktopWidget.this, list);
		gridView.setAdapter(adapter);
		// Turns on MobclickAgent error reporting for this activity.
		MobclickAgent.onError(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	/** One cell an entry: its icon above its label. */
	static class IconGridAdapter extends SimpleAdapter {
		/**
		 * Binds "ItemImage" to item_image and "ItemText" to item_text; SimpleAdapter treats the
		 * stored integer as a drawable resource.
		 */
		IconGridAdapter(Context context, List<? extends Map<String, ?>> items) {
			super(context, items, R.layout.desktop_widget_item, new String[] { "ItemImage", "ItemText" },
					new int[] { R.id.item_image, R.id.item_text });
		}
	}
}
