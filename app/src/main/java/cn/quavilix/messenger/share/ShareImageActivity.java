/*
 * Lets the user browse the external media store's images in several views, select some, and delete
 * or share them. State 10 is the camera view, which uses the base class's grid. The album tab
 * shows one cell per bucket (state 11) and a tapped bucket opens its pictures (state 12). The date
 * tab shows fixed day ranges with counts (state 13) and a tapped range opens its pictures (state
 * 14). showView switches which grid and the bottom bar are visible and stores the state in
 * viewState. The Back key and the select-all, delete and share handlers read viewState to pick the
 * adapter and cursor on screen, and each update method closes the cursor it replaces.
 */
package cn.quavilix.messenger.share;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.view.MediaImageLoader;

public class ShareImageActivity extends ShareMediaActivity {

    /**
     * Cursor behind imageGrid (state 12), the pictures of one bucket; updateImageCursor closes the
     * previous one when it swaps in a new one.
     */
    Cursor albumCursor;
    /**
     * Cursor behind folderImageGrid (state 14), the pictures of one date range; updateFolderCursor
     * swaps and closes it the same way.
     */
    Cursor folderCursor;
    /**
     * Created on the first album opened with a non-null cursor, then re-pointed at each later
     * album's cursor through updateCursor.
     */
    SelectableCursorAdapter imageAdapter;
    /**
     * Created on the first date range opened with a non-null cursor, then re-pointed at later
     * ranges' cursors.
     */
    SelectableCursorAdapter folderAdapter;
    /**
     * 10:图片  11:相册  12:相册图片 13:最近日期 14:日期图片
     */
    int viewState = 0;
    /**
     * Visible only in the states with a selectable grid (10, 12 and 14), where delete, share and
     * select-all make sense.
     */
    LinearLayout bottomBar;
    private GridView imageGrid;
    private GridView timeRangeGrid;
    private GridView albumGrid;
    private GridView folderImageGrid;
    /**
     * Thumbnail loader shared by every grid here; created in onCreate, resumed in onResume,
     * released in onDestroy.
     */
    MediaImageLoader imageLoader;

    /**
     * BUCKET_ID of the open album, kept so the album can be re-queried after a delete; showView
     * clears it on entering any state but 12.
     */
    String bucketId = "";
    /**
     * Day limit of the open range as text ("-1" for no limit), kept to re-query state 14 after a
     * delete; showView clears it on entering any state but 14.
     */
    String filterKey = "";

    /**
     * The same list object is handed to TimeRangeAdapter, so loadTimeRanges refills it in place
     * and only has to notify the adapter.
     */
    ArrayList timeRanges = new ArrayList();

    AdapterView.OnItemClickListener imageItemClickListener = new ImageItemClickListener(this);

    private AlbumAdapter albumAdapter;
    private TimeRangeAdapter timeRangeAdapter;

    /**
     * Counts the external images modified within the day limit (all images when days is -1) and
     * keeps the _ID of the newest one. The sort by DATE_MODIFIED descending puts the newest first,
     * so column 0 of the first row is that id. Despite its name, latestDate holds this id, which
     * TimeRangeAdapter passes to the image loader. A null or empty result leaves count and
     * latestDate at 0.
     */
    private TimeRangeItem createTimeRangeItem(String label, int days) {
        TimeRangeItem tri = new TimeRangeItem(this);
        tri.label = label;
        tri.days = days;
        String projection[] = {MediaStore.Images.Media._ID};
        String where = null;
        // The limit is exclusive: days 8 keeps a picture while the day difference between today's
        // date and its local modification time is below 8. -1 leaves where null, so every image
        // counts.
        if (days != -1) {
            where = "(julianday(date('now'))-julianday(datetime(date_modified,'unixepoch','localtime')))<" + days;
        }
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            tri.count = cursor.getCount();
            if (cursor.moveToFirst()) {
                tri.latestDate = cursor.getLong(0);
            }
        }
        // Only the count and one id are kept, so the cursor is closed before returning.
        if (cursor != null) {
            cursor.close();
        }
        return tri;
    }

    /**
     * Shows state 13 and rebuilds all six ranges on every call, so the counts follow the provider
     * as it is now, for example after a delete.
     */
    final void loadTimeRanges() {
        showView(13);
        if (timeRanges.size() > 0) {
            timeRanges.clear();
        }
        // Each range runs its own count query on the calling thread, six in all, with limits 4, 8,
        // 31, 92, 184 and -1.
        timeRanges.add(createTimeRangeItem("最近三天", 4));
        timeRanges.add(createTimeRangeItem("最近一周", 8));
        timeRanges.add(createTimeRangeItem("最近一个月", 31));
        timeRanges.add(createTimeRangeItem("最近三个月", 92));
        timeRanges.add(createTimeRangeItem("最近半年", 184));
        timeRanges.add(createTimeRangeItem("全部", -1));
        // The adapter and scroll listener are attached once; later calls only notify, since the
        // adapter already holds timeRanges.
        if (timeRangeAdapter == null) {
            timeRangeAdapter = new TimeRangeAdapter(this, this, timeRanges);
            timeRangeGrid.setOnScrollListener(timeRangeAdapter);
            timeRangeGrid.setAdapter(timeRangeAdapter);
        } else {
            timeRangeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows state 12, then makes newCursor the album grid's cursor and closes the old one after
     * the swap. A null cursor, which queryMedia returns when storage is not mounted, is only
     * logged.
     */
    private void updateImageCursor(Cursor newCursor) {
        showView(12);
        // Passing the cursor already in use returns early, so that cursor is never closed while
        // the grid still reads it.
        if (newCursor == albumCursor) {
            return;
        }
        Cursor oldCursor = albumCursor;
        albumCursor = newCursor;
        if (oldCursor != null) {
            oldCursor.close();
        }
        if (albumCursor == null) {
            Log.d("share_media", "mFolderCursor is null ");
        } else {
            // The adapter is built lazily on the first non-null cursor and also serves as the
            // grid's scroll listener.
            if (imageAdapter == null) {
                imageAdapter = new SelectableCursorAdapter(this, this, R.layout.celleditimage, newCursor, 0,
                        imageLoader);
                imageGrid.setOnScrollListener(imageAdapter);
                imageGrid.setAdapter(imageAdapter);
            } else {
                imageAdapter.updateCursor(newCursor);
            }
        }
    }

    /**
     * Shows state 11; the bucket query (viewType 1) runs only while albumAdapter is null, so the
     * album list keeps its first cursor after that.
     */
    final void loadAlbums() {
        showView(11);
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(this, this, R.layout.cellalbum, queryMedia(0, 1));
            albumGrid.setOnScrollListener(albumAdapter);
            albumGrid.setAdapter(albumAdapter);
        }
    }

    /**
     * Same swap-and-close pattern as updateImageCursor, applied to folderCursor and the date-range
     * grid in state 14.
     */
    private void updateFolderCursor(Cursor newCursor) { // 按日期筛选的图片
        showView(14);
        if (newCursor == folderCursor) {
            return;
        }
        Cursor oldCursor = folderCursor;
        folderCursor = newCursor;
        if (oldCursor != null) {
            oldCursor.close();
        }
        if (folderCursor == null) {
            Log.d("share_media", "mFolderCursor is null ");
        } else {
            if (folderAdapter == null) {
                folderAdapter = new SelectableCursorAdapter(this, this, R.layout.celleditimage, newCursor, 0,
                        imageLoader);
                folderImageGrid.setOnScrollListener(folderAdapter);
                folderImageGrid.setAdapter(folderAdapter);
            } else {
                folderAdapter.updateCursor(newCursor);
            }
        }
    }

    /**
     * Stores state in viewState and shows one grid, plus the bottom bar where selection applies. A
     * state other than 10 to 14 only changes viewState. States 12 and 14 keep bucketId and
     * filterKey respectively, because their click listeners set them just before calling here.
     */
    final void showView(int state) {
        viewState = state;
        switch (state) {
            case 10:// 显示全部图片视图
                imageGrid.setVisibility(View.GONE);
                albumGrid.setVisibility(View.GONE);
                folderImageGrid.setVisibility(View.GONE);
                timeRangeGrid.setVisibility(View.GONE);
                mediaGrid.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                filterKey = "";
                bucketId = "";
                // Hands mediaAdapter its current cursor again each time the camera view is shown,
                // including on return from a delete.
                mediaAdapter.updateCursor(mediaAdapter.getCurrentCursor());
                break;
            case 11:// 显示相册视图
                imageGrid.setVisibility(View.GONE);
                mediaGrid.setVisibility(View.GONE);
                folderImageGrid.setVisibility(View.GONE);
                timeRangeGrid.setVisibility(View.GONE);
                albumGrid.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                filterKey = "";
                bucketId = "";
                break;
            case 12:// 显示相片视图
                mediaGrid.setVisibility(View.GONE);
                folderImageGrid.setVisibility(View.GONE);
                timeRangeGrid.setVisibility(View.GONE);
                albumGrid.setVisibility(View.GONE);
                imageGrid.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                filterKey = "";
                break;
            case 13:// 显示时间期限视图
                mediaGrid.setVisibility(View.GONE);
                albumGrid.setVisibility(View.GONE);
                imageGrid.setVisibility(View.GONE);
                folderImageGrid.setVisibility(View.GONE);
                timeRangeGrid.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                filterKey = "";
                bucketId = "";
                break;
            case 14:// 显示日期图片视图
                mediaGrid.setVisibility(View.GONE);
                albumGrid.setVisibility(View.GONE);
                imageGrid.setVisibility(View.GONE);
                timeRangeGrid.setVisibility(View.GONE);
                folderImageGrid.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                bucketId = "";
                break;
        }
    }

    /**
     * Runs after the base onCreate, which inflates mainLayout and the selection bar, so every view
     * looked up here already exists. The base class's buttons and tabs are then wired to listeners
     * that act on the grid that viewState names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new MediaImageLoader(this, R.drawable.empty_photo, 10);
        setTitleText(R.string.images);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        albumGrid = (GridView) mainLayout.findViewById(R.id.albumGrid);
        albumGrid.setOnItemClickListener(new AlbumItemClickListener(this));
        timeRangeGrid = (GridView) mainLayout.findViewById(R.id.timeRangeGrid);
        timeRangeGrid.setOnItemClickListener(new DateItemClickListener(this));
        folderImageGrid = (GridView) mainLayout.findViewById(R.id.folderImageGrid);
        folderImageGrid.setOnItemClickListener(new FolderItemClickListener(this));
        imageGrid = (GridView) mainLayout.findViewById(R.id.imageGrid);
        imageGrid.setOnItemClickListener(imageItemClickListener);
        selectAllButton.setOnClickListener(new SelectAllClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        albumTab.setOnClickListener(new AlbumTabClickListener(this));
        folderTab.setOnClickListener(new FolderTabClickListener(this));
        timeTab.setOnClickListener(new TimeTabClickListener(this));
    }

    /**
     * The base class closes mediaCursor; albumCursor is the cursor closed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.release();
        if (albumCursor != null) {
            albumCursor.close();
        }
    }

    /**
     * Back moves up one level inside the activity: from an album's pictures (12) to the album
     * list, and from a range's pictures (14) to the rebuilt range list. Every other state falls
     * through to the default Back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (viewState == 12) {
                    showView(11);
                    return true;
                } else if (viewState == 14) {
                    loadTimeRanges();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * queryMedia(0, 0) runs on every resume. Once mediaAdapter exists, bindCursor returns before
     * using the result, so the camera grid keeps the cursor it was first bound to.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.resume();
        bindCursor(0, R.layout.celleditimage, imageLoader, queryMedia(0, 0));
        // Shows the camera cursor's row count, or 0 when storage was not mounted and no cursor was
        // made.
        albumTab.setText("相册(" + (mediaCursor != null ? mediaCursor.getCount() : 0) + ")");
    }

    /** The camera tab's pictures as the provider has them now, and their count on the tab. */
    final void showCameraTab() {
        // mediaCursor must be non-null here, because its count is read without a check.
        showView(10);
        albumTab.setText("相册(" + mediaCursor.getCount() + ")");
    }

    /** The selectable grid on screen (views 10, 12 and 14). */
    private SelectableCursorAdapter shownAdapter() {
        // States 10, 11 and 13, and any other state, fall back to the camera adapter, even though
        // 11 and 13 show no selectable grid.
        return viewState == 12 ? imageAdapter : viewState == 14 ? folderAdapter : mediaAdapter;
    }

    /**
     * Pairs with shownAdapter: the cursor whose row positions index that adapter's selections, so
     * selectedItems reads row i for selection i.
     */
    private Cursor shownCursor() {
        return viewState == 12 ? albumCursor : viewState == 14 ? folderCursor : mediaCursor;
    }

    /** A date range: its label, its limit in days (-1 for all), its picture count and newest picture's id. */
    static class TimeRangeItem {
        String label;
        int days;
        int count;
        long latestDate;

        TimeRangeItem(ShareImageActivity activity) {
        }
    }

    /** One cell a date range: the newest picture, the label and the count. */
    static class TimeRangeAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private final ShareImageActivity activity;
        private final ArrayList ranges;

        TimeRangeAdapter(ShareImageActivity activity, Context context, ArrayList ranges) {
            this.activity = activity;
            this.ranges = ranges;
        }

        public int getCount() {
            return ranges.size();
        }

        public Object getItem(int position) {
            return ranges.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell when one is given. A range with pictures loads the thumbnail for
         * latestDate, the newest picture's id. An empty range shows empty_photo, so a recycled
         * cell does not keep an earlier range's cover.
         */
        public View getView(int position, View cell, ViewGroup parent) {
            if (cell == null)
                cell = LayoutInflater.from(activity).inflate(R.layout.cellalbum, parent, false);
            TimeRangeItem range = (TimeRangeItem) ranges.get(position);
            ImageView cover = (ImageView) cell.findViewById(R.id.album_cover);
            if (range.count > 0) {
                activity.imageLoader.load(cover, range.latestDate);
            } else {
                cover.setTag(null);
                cover.setImageResource(R.drawable.empty_photo);
            }
            ((TextView) cell.findViewById(R.id.album_name)).setText(range.label);
            ((TextView) cell.findViewById(R.id.album_count)).setText("(" + range.count + ")");
            return cell;
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /** One cell an album (a folder of pictures): a picture of it, its name and its count. */
    static class AlbumAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
        private final ShareImageActivity activity;
        private final int layout;

        AlbumAdapter(ShareImageActivity activity, Context context, int layout, Cursor cursor) {
            // autoRequery is false, so the bucket cursor is not re-queried when the provider's
            // content changes.
            super(context, cursor, false);
            this.activity = activity;
            this.layout = layout;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(layout, parent, false);
        }

        /**
         * Column indexes follow the viewType 1 projection in queryMedia: 0 is one picture's _ID
         * used as the cover, 1 the bucket name, 2 the bucket id (read again by
         * AlbumItemClickListener) and 3 the group's count(*).
         */
        @Override
        public void bindView(View cell, Context context, Cursor cursor) {
            activity.imageLoader.load((ImageView) cell.findViewById(R.id.album_cover), cursor.getLong(0));
            ((TextView) cell.findViewById(R.id.album_name)).setText(cursor.getString(1));
            ((TextView) cell.findViewById(R.id.album_count)).setText("(" + cursor.getInt(3) + ")");
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /** An album opens its pictures. */
    static class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        private final ShareImageActivity activity;

        AlbumItemClickListener(ShareImageActivity activity) {
            this.activity = activity;
        }

        /**
         * bucketId is set before updateImageCursor, whose showView(12) leaves it alone, so a later
         * delete can re-query the same album. showCounts then reads the adapter that
         * updateImageCursor has just created or re-pointed.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.bucketId = ((Cursor) activity.albumAdapter.getItem(position)).getString(2);
            activity.updateImageCursor(activity.queryMedia(0, 2, activity.bucketId));
            activity.showCounts(activity.imageAdapter);
        }
    }

    /** A date range opens its pictures. */
    static class DateItemClickListener implements AdapterView.OnItemClickListener {
        private final ShareImageActivity activity;

        DateItemClickListener(ShareImageActivity activity) {
            this.activity = activity;
        }

        /**
         * The range's days becomes the text key, and queryMedia treats "-1" as no limit, so the
         * last range (days -1) opens every image.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.filterKey = String.valueOf(((TimeRangeItem) activity.timeRanges.get(position)).days);
            activity.updateFolderCursor(activity.queryMedia(0, 3, activity.filterKey));
            activity.showCounts(activity.folderAdapter);
        }
    }

    /**
     * Adds nothing to MediaItemClickListener; the listener reaches the tapped grid's adapter
     * through parent.
     */
    static class ImageItemClickListener extends MediaItemClickListener {
        ImageItemClickListener(ShareImageActivity activity) {
            super(activity);
        }
    }

    static class FolderItemClickListener extends MediaItemClickListener {
        FolderItemClickListener(ShareImageActivity activity) {
            super(activity);
        }
    }

    static class SelectAllClickListener implements View.OnClickListener {
        private final ShareImageActivity activity;

        SelectAllClickListener(ShareImageActivity activity) {
            this.activity = activity;
        }

        /**
         * The adapter toggled is the one matching viewState, so select-all in state 12 affects
         * only the open album.
         */
        public void onClick(View view) {
            activity.toggleSelectAll(activity.shownAdapter());
        }
    }

    /** Deletes the selected pictures of the grid on screen, and shows the grid again without them. */
    static class DeleteClickListener implements View.OnClickListener {
        private final ShareImageActivity activity;

        DeleteClickListener(ShareImageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            // The selected rows are read from the shown cursor before any re-query, and
            // deleteSelected's mediaType 0 targets the images table.
            activity.deleteSelected(0, activity.shownCursor(), activity.shownAdapter());
            if (activity.viewState == 12) {
                // Re-runs the query that built the grid on screen, so deleted pictures drop out of
                // it.
                activity.updateImageCursor(activity.queryMedia(0, 2, activity.bucketId));
            } else if (activity.viewState == 14) {
                activity.updateFolderCursor(activity.queryMedia(0, 3, activity.filterKey));
            } else {
                // Any state other than 12 and 14 returns to the camera view through showCameraTab.
                activity.showCameraTab();
            }
            // Read after the refresh, so the button counts describe the grid now on screen.
            activity.showCounts(activity.shownAdapter());
        }
    }

    static class ShareClickListener implements View.OnClickListener {
        private final ShareImageActivity activity;

        ShareClickListener(ShareImageActivity activity) {
            this.activity = activity;
        }

        /**
         * Collects the selected rows of the grid on screen as ShareItem objects and passes them,
         * with this activity, to MultipleShareActivity.add.
         */
        public void onClick(View view) {
            MultipleShareActivity.add(activity, activity.selectedItems(activity.shownCursor(), activity.shownAdapter()));
        }
    }

    /** The camera tab: the pictures of the camera folders. */
    static class AlbumTabClickListener implements View.OnClickListener {
        private final ShareImageActivity activity;

        AlbumTabClickListener(ShareImageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            // Switches to state 10 before showCounts, so the counts shown are the camera grid's
            // own selections.
            activity.showCameraTab();
            activity.showCounts(activity.mediaAdapter);
        }
    }

    /** The album tab: one cell a folder of pictures. */
    static class FolderTabClickListener implements View.OnClickListener {
        private final ShareImageActivity activity;

        FolderTabClickListener(ShareImageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            activity.loadAlbums();
        }
    }

    /** The date tab: the date ranges with their counts. */
    static class TimeTabClickListener implements View.OnClickListener {
        private final ShareImageActivity activity;

        TimeTabClickListener(ShareImageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            activity.loadTimeRanges();
        }
    }
}
