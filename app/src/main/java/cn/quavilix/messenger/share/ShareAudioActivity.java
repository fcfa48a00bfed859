/*
 * Lists external audio from MediaStore, lets the user check rows, and then deletes the matching
 * MediaStore rows or passes them to MultipleShareActivity.add as ShareItems. Two pieces of state
 * tie everything together: the cursor field and the adapter's checkedStates list. checkedStates
 * has one Boolean per cursor row, and index i stands for cursor position i. onResume calls
 * refreshAudioList, which queries only while no adapter exists. A delete drops the adapter so the
 * next refresh builds a new cursor and a new, all-false checked list. showCounts rebuilds the
 * button labels from checkedStates after each change.
 */
package cn.quavilix.messenger.share;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavilix.messenger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lists audio from external MediaStore, newest modified first, through a single cursor-backed
 * adapter.
 */
public class ShareAudioActivity extends Activity {
	Context context;
	private ViewStub listStub;
	private ViewStub buttonStub;
	private View listContainer;
	private View buttonPanel;
	AudioListAdapter audioAdapter;
	private TextView titleText;
	private ListView audioList;
	Button selectAllButton;
	Button deleteButton;
	Button shareButton;
	/**
	 * Assigned by refreshAudioList. The delete and share listeners read checked rows from it, so
	 * it must stay the cursor the adapter wraps.
	 */
	Cursor cursor;
	/**
	 * The column order matters: collectSelected reads indexes 0 (_ID), 1 (DATA), 2 (DISPLAY_NAME)
	 * and 5 (MIME_TYPE).
	 */
	String[] projection = {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.DATE_MODIFIED,
			MediaStore.Audio.Media.MIME_TYPE};
	
	/**
	 * Queries only until an adapter exists. If storage is not mounted the cursor is null, no
	 * adapter is made, and the next onResume tries again.
	 */
	private void refreshAudioList() {
		// While an adapter exists, later resumes reuse the same cursor, so the user's checks
		// survive a pause and resume.
		if (audioAdapter == null) {
			cursor = queryAudio();
			if (cursor == null) {
				Log.d("share_audio", "cursor is null ");
			} else {
				// The adapter sizes checkedStates from this cursor's count, so the list matches
				// these rows only.
				audioAdapter = new AudioListAdapter(this, this, R.layout.share_audio_item, cursor);
				audioList.setAdapter(audioAdapter);
			}
		}
	}
	
	 /**
	  * The trailing comma is stripped before use, e.g. ids 12 and 40 give "12,40," and then "_id
	  * in (12,40)". With nothing checked, no delete is issued.
	  */
	 protected void deleteSelected(Cursor cursor, AudioListAdapter adapter)
	 {
		 ArrayList checkedList = collectSelected(cursor, adapter);
		 String ids = "";
		 Iterator localIterator = checkedList.iterator();
		 while (localIterator.hasNext())
		 {
			 ShareItem item = (ShareItem)localIterator.next();
			 // item.id comes from column 0 (_ID) of the cursor row.
			 ids = ids + item.id + ",";
		 }
		 if (!TextUtils.isEmpty(ids))
		 {
			 String selection = "_id in (" + ids.substring(0, ids.length() - 1) + ")";
			 // The selection arguments are null because the numeric ids are written straight into
			 // the clause.
			 getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, null);
		 }
	 }
	 
	 /**
	  * checkedStates index i is taken as cursor position i. The cursor's original position is
	  * restored afterwards, and a null cursor gives an empty list.
	  */
	 protected ArrayList collectSelected(Cursor cursor, AudioListAdapter adapter)
	 {
		 ArrayList list = new ArrayList();
		 if (cursor != null)
		 {
			 // The adapter binds rows from this same cursor, so its position is saved here and
			 // restored below.
			 int curPosition = cursor.getPosition();
			 for (int i = 0; i < adapter.checkedStates.size(); i++)
				 if (adapter.checkedStates.get(i))
				 {
					 cursor.moveToPosition(i);
					 ShareItem item = new ShareItem();
					 item.id = cursor.getLong(0);
					 item.filePath = cursor.getString(1);
					 item.resName = cursor.getString(2);
					 // Index 5 is MIME_TYPE. SIZE (3) and DATE_MODIFIED (4) are not copied into
					 // the item.
					 item.mimeType = cursor.getString(5);
					 list.add(item);
				 }
			 cursor.moveToPosition(curPosition);
		 }
		 return list;
	 }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_list);
        context = this;
        listStub = (ViewStub) findViewById(R.id.list_stub);
		buttonStub = (ViewStub) findViewById(R.id.button_panel_stub);
		listStub.setLayoutResource(R.layout.share_audio_list);
		buttonPanel = buttonStub.inflate();
		selectAllButton = (Button) buttonPanel.findViewById(R.id.select_all_button);
		selectAllButton.setText(R.string.select_all);
		selectAllButton.setOnClickListener(new AudioSelectAllClickListener(this));
		deleteButton = (Button) buttonPanel.findViewById(R.id.uninstall_button);
		deleteButton.setText("删除(0)");
		deleteButton.setOnClickListener(new AudioDeleteClickListener(this));
		shareButton = (Button) buttonPanel.findViewById(R.id.delete_button);
		shareButton.setText("分享(0)");
		shareButton.setOnClickListener(new AudioShareClickListener(this));
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.share_audio_title);
		listContainer = listStub.inflate();
		audioList = (ListView) listContainer.findViewById(R.id.audio_list);
		audioList.setOnItemClickListener(new AudioItemClickListener(this));
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	refreshAudioList();
    }
    
  //Get the audio's cursor
	final Cursor queryAudio()
	{
		// Returns null when external storage is not mounted; callers must handle that.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return null;
		}else {
			// Descending order puts the largest DATE_MODIFIED, the newest file, first.
			String orderBy = MediaStore.Audio.Media.DATE_MODIFIED + " desc";
			return getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);
		}
	}

	/** Shows how many rows are selected on the buttons. */
	final void showCounts() {
		// One pass over the list; for example, 3 of 10 rows checked gives 3 on both buttons.
		int count = Collections.frequency(audioAdapter.checkedStates, Boolean.TRUE);
		deleteButton.setText("删除(" + count + ")");
		shareButton.setText("分享(" + count + ")");
		// The label reads deselect only when at least one row exists and all rows are checked.
		// With 0 rows it stays select all.
		selectAllButton.setText(count > 0 && count == audioAdapter.getCount() ? R.string.deselect : R.string.select_all);
	}

	/** One row an audio file: its name and size, checked when selected. */
	static class AudioListAdapter extends CursorAdapter {
		public List<Boolean> checkedStates;
		private final int layout;

		AudioListAdapter(ShareAudioActivity activity, Context context, int layout, Cursor cursor) {
			// The false argument turns off auto-requery, so content changes do not reload this
			// cursor; a delete rebuilds the adapter instead.
			super(context, cursor, false);
			this.layout = layout;
			// Every row starts unchecked.
			checkedStates = new ArrayList<Boolean>(Collections.nCopies(cursor.getCount(), Boolean.FALSE));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(layout, parent, false);
		}

		/**
		 * Fills a recycled row: name from column 2, size from column 3, and the check box from
		 * checkedStates at the cursor's current position.
		 */
		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			((TextView) row.findViewById(R.id.audio_name)).setText(cursor.getString(2));
			((TextView) row.findViewById(R.id.audio_size)).setText(android.text.format.Formatter.formatFileSize(context, cursor.getLong(3)));
			((android.widget.CheckBox) row.findViewById(R.id.audio_check)).setChecked(checkedStates.get(cursor.getPosition()));
		}
	}

	static class AudioSelectAllClickListener implements View.OnClickListener {
		private final ShareAudioActivity activity;

		AudioSelectAllClickListener(ShareAudioActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			List<Boolean> states = activity.audioAdapter.checkedStates;
			// Fills the list with true unless every entry is already true. With 4 rows and 2
			// checked, 2 < 4, so all become checked. With 4 of 4 checked, the test is false and
			// all are cleared.
			Collections.fill(states, Collections.frequency(states, Boolean.TRUE) < states.size());
			activity.audioAdapter.notifyDataSetChanged();
			activity.showCounts();
		}
	}

	/** Deletes the selected audio files and lists the rest. */
	static class AudioDeleteClickListener implements View.OnClickListener {
		private final ShareAudioActivity activity;

		AudioDeleteClickListener(ShareAudioActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			activity.deleteSelected(activity.cursor, activity.audioAdapter);
			// changeCursor closes the old cursor. Nulling the adapter then makes refreshAudioList
			// query again, which gives a fresh cursor and an all-false checkedStates.
			activity.audioAdapter.changeCursor(null);
			activity.audioAdapter = null;
			activity.refreshAudioList();
			// Reads the new adapter, so the counts fall back to 0 after a delete.
			activity.showCounts();
		}
	}

	/** Sends the selected audio files to the share basket. */
	static class AudioShareClickListener implements View.OnClickListener {
		private final ShareAudioActivity activity;

		AudioShareClickListener(ShareAudioActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// The items are read from the field cursor, whose row positions line up with
			// checkedStates indexes.
			MultipleShareActivity.add(activity, activity.collectSelected(activity.cursor, activity.audioAdapter));
		}
	}

	static class AudioItemClickListener implements AdapterView.OnItemClickListener {
		private final ShareAudioActivity activity;

		AudioItemClickListener(ShareAudioActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<Boolean> states = activity.audioAdapter.checkedStates;
			// position is taken as the cursor row, the same index collectSelected uses when it
			// reads the checked items.
			states.set(position, !states.get(position));
			activity.audioAdapter.notifyDataSetChanged();
			activity.showCounts();
		}
	}
}
