/*
 * Builds each row of the received-files list from that row's map in the list it is given. The
 * row's status code picks three things: where the icon comes from, whether the progress bar shows,
 * and what the state text says. Done pictures go through the activity's iconLoader, and every
 * other row uses the resource id stored under "image". The scroll callbacks do nothing.
 */
package cn.quavilix.messenger;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quavilix.messenger.util.MimeTypeUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Rows of the received-files list: icon (a picture's thumbnail once it is in), name, sender, size,
 * time and the state. The states are the codes that the rows carry: 0 receiving, 1 (a push) and 3
 * (a share) done, 4 and -1 failed.
 */
class FileAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private final FileReceiverActivity activity;
	private final LayoutInflater inflater;
	private final List fileList;

	FileAdapter(FileReceiverActivity activity, Context context, List fileList) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.fileList = fileList;
	}

	public int getCount() {
		return fileList.size();
	}

	public Object getItem(int position) {
		return fileList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row is reused when the list passes one in. Every view in it is set again
		// below, so nothing from its earlier file stays on screen.
		if (row == null)
			row = inflater.inflate(R.layout.file_transfer_item, parent, false);
		Map map = (Map) fileList.get(position);
		String path = (String) map.get("filepath");
		// Going through String.valueOf lets the code parse whether the map holds it as a number or
		// as text.
		int status = Integer.parseInt(String.valueOf(map.get("status")));
		// Both finished codes count as done: PROGRESS_STATUS_SUCCESSED for a push and 3 for a
		// share.
		boolean done = status == FileReceiverActivity.PROGRESS_STATUS_SUCCESSED || status == 3;

		ImageView icon = (ImageView) row.findViewById(R.id.file_icon);
		String mime = MimeTypeUtils.getMimeType(activity, new File(path));
		// A picture goes to the loader only once it is done. While it is still coming in, or if it
		// failed, the row keeps its fixed icon.
		if (done && mime != null && mime.startsWith("image")) {
			activity.iconLoader.load(icon, path);
		} else {
			icon.setTag(null);
			icon.setImageResource((Integer) map.get("image"));
		}
		Object value = map.get("value");
		((TextView) row.findViewById(R.id.file_name)).setText(value != null ? value.toString() : new File(path).getName());
		String sender = (String) map.get("spiritname");
		((TextView) row.findViewById(R.id.file_sender)).setText("来自" + (TextUtils.isEmpty(sender) ? map.get("who") : sender));
		((TextView) row.findViewById(R.id.file_size)).setText(String.valueOf(map.get("size")));
		((TextView) row.findViewById(R.id.file_time)).setText(String.valueOf(map.get("time")));

		ProgressBar bar = (ProgressBar) row.findViewById(R.id.file_progress);
		TextView state = (TextView) row.findViewById(R.id.file_status);
		// The bar shows only while the row is still receiving.
		bar.setVisibility(status == FileReceiverActivity.PROGRESS_STATUS_INIT ? View.VISIBLE : View.GONE);
		if (status == FileReceiverActivity.PROGRESS_STATUS_INIT) {
			// The percent comes from the strings that TaskPoller stores. For example, completed
			// "512" of total "2048" gives 25.
			int percent = percent(map.get("completed"), map.get("total"));
			bar.setProgress(percent);
			Object speed = map.get("speed");
			state.setText("正在接收 " + percent + "%" + (speed != null ? " " + speed : ""));
		} else {
			state.setText(done ? "已完成" : "失败");
		}
		return row;
	}

	/**
	 * Gives the whole percent, rounded down, multiplying before dividing so small ratios are not
	 * lost. It returns 0 when either value is missing or the total is zero or negative. For
	 * example, "300" of "1200" gives 30000 / 1200 = 25.
	 */
	private static int percent(Object completed, Object total) {
		if (completed == null || total == null)
			return 0;
		long all = Long.parseLong(total.toString());
		return all <= 0 ? 0 : (int) (Long.parseLong(completed.toString()) * 100 / all);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
