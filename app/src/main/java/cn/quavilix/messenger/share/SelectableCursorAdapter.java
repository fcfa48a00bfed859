package cn.quavilix.messenger.share;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.view.MediaImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A grid of the media provider's pictures or videos (viewType 0 or 1) that can be selected: the
 * cells show their thumbnails, a video also its name, and the selected ones a check mark.
 */
class SelectableCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
	public List<Boolean> selections = new ArrayList<Boolean>();
	private final int layout;
	private final int viewType;
	private final MediaImageLoader imageLoader;

	SelectableCursorAdapter(ShareMediaActivity activity, Context context, int layout, Cursor cursor, int viewType,
			MediaImageLoader imageLoader) {
		super(context, cursor, false);
		this.layout = layout;
		this.viewType = viewType;
		this.imageLoader = imageLoader;
		resetSelections();
	}

	private void resetSelections() {
		selections = new ArrayList<Boolean>(Collections.nCopies(getCount(), Boolean.FALSE));
	}

	/** Shows another cursor, or the rows that the same cursor finds now, with nothing selected. */
	void updateCursor(Cursor cursor) {
		if (cursor == getCursor())
			cursor.requery();
		else
			changeCursor(cursor);
		resetSelections();
		notifyDataSetChanged();
	}

	Cursor getCurrentCursor() {
		return getCursor();
	}

	int selectedCount() {
		return Collections.frequency(selections, Boolean.TRUE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		imageLoader.load((ImageView) view.findViewById(R.id.cell_image), cursor.getLong(0));
		TextView name = (TextView) view.findViewById(R.id.cell_name);
		name.setText(cursor.getString(2));
		name.setVisibility(viewType == 1 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.cell_check).setVisibility(selections.get(cursor.getPosition()) ? View.VISIBLE : View.GONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
