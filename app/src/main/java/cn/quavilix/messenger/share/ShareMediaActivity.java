/*
 * Base activity that lets the user choose media from the external media store and act on the
 * selection. onCreate inflates the selection bar and the main layout from two ViewStubs and finds
 * the shared grid, buttons and tabs that subclasses wire up. queryMedia builds cursors for images,
 * video or audio according to a view type, and bindCursor attaches the first usable cursor to
 * mediaGrid through a SelectableCursorAdapter. Selection lives in each adapter's selections list,
 * indexed by cursor position. MediaItemClickListener flips entries in that list, while
 * selectedItems, deleteSelected, toggleSelectAll and showCounts read it.
 */
package cn.quavilix.messenger.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.view.MediaImageLoader;

public class ShareMediaActivity extends Activity {

    /**
     * selectedItems reads these columns by index (0 id, 1 file path, 2 display name, 5 MIME type),
     * so their order must stay as it is.
     */
    String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE};
    /**
     * The default grid's cursor, owned here: bindCursor closes the previous one when it swaps, and
     * onDestroy closes the last.
     */
    protected Cursor mediaCursor;
    protected ContentResolver resolver;
    protected GridView mediaGrid;
    protected SelectableCursorAdapter mediaAdapter;
    protected ViewStub mainStub;
    protected ViewStub selectionStub;
    protected View mainLayout;
    protected View selectionBar;
    protected Button selectAllButton;
    protected Button deleteButton;
    protected Button shareButton;
    protected RadioButton albumTab;
    protected RadioButton folderTab;
    protected RadioButton timeTab;
    protected ImageView arrowIcon;
    protected TextView titleText;
    protected Context appContext;

    AdapterView.OnItemClickListener itemClickListener = new MediaItemClickListener(this);

    /**
     * For view types that take no key; an image bucket query through here would compare the bucket
     * id with the text "null".
     */
    protected Cursor queryMedia(int mediaType, int viewType) {
        return queryMedia(mediaType, viewType, null);
    }

    /**
     * Returns null when external storage is not mounted or when no branch matches, for example
     * images with viewType -1 from queryMediaAll, so callers must accept null. For images,
     * viewType 2 reads key as a bucket id and viewType 3 reads key as a day limit.
     */
    protected Cursor queryMedia(int mediaType, int viewType, String key) {
        String sdStatus = Environment.getExternalStorageState();
        Cursor cursor = null;
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            return cursor;
        }
        // count(*) gives one count per bucket only together with the GROUP BY built into the
        // viewType 1 selection.
        String[] mediaCountProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, "count(*) as number"};
        switch (mediaType) {
            case 0:// query images
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (viewType == 0) {//default
                    String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                            + " in ('Camera','100MEDIA','100MSDCF','Pictures','Photo')";
                    cursor = resolver.query(imageUri, projection, where, null, (MediaStore.Images.Media.DATE_MODIFIED
                            + " desc"));
                } else if (viewType == 1) { // 显示相册
                    // The provider places the selection inside parentheses after WHERE, so the
                    // unbalanced parentheses here produce a GROUP BY on BUCKET_ID: one row per
                    // bucket, carrying the number of images in it.
                    String where = "1=1) group by (" + MediaStore.Images.Media.BUCKET_ID;
                    cursor = MediaStore.Images.Media.query(resolver, imageUri, mediaCountProjection, where, null,
                            (MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                } else if (viewType == 2) { // 按相册查询
                    String where = MediaStore.Images.Media.BUCKET_ID + " = ?";
                    // The key is bound as an argument rather than pasted into the SQL;
                    // String.valueOf turns a null key into the text "null", which matches no
                    // bucket.
                    cursor = resolver.query(imageUri, projection, where, new String[]{String.valueOf(key)},
                            (MediaStore.Images.Media._ID + " desc"));
                } else if (viewType == 3) { // 按日期期限查询
                    String where = null;
                    // An empty key or "-1" leaves the selection null, so every image is returned
                    // newest first; key "31" keeps images whose day difference is below 31.
                    if (!TextUtils.isEmpty(key) && !"-1".equals(key)) {
                        where = "(julianday(date('now'))-julianday(datetime(date_modified,'unixepoch','localtime')))<"
                                + key;
                    }
                    cursor = resolver.query(imageUri, projection, where, null, (MediaStore.Images.Media.DATE_MODIFIED
                            + " desc"));
                }
                break;
            case 1:// query video
                String where = null;
                // A viewType other than 0 and 4 leaves where null, so the query lists every
                // external video.
                if (viewType == 0) { // default video
                    where = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                            + " in ('Camera','100MEDIA','100MSDCF','Videocamera','Videos')";
                } else if (viewType == 4) {
                    where = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                            + " not in ('Camera','100MEDIA','100MSDCF','Videocamera','Videos')";
                }
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, null,
                        (MediaStore.Video.Media.DATE_MODIFIED + " desc"));
                break;
            case 2:// query audio
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        (MediaStore.Audio.Media.DATE_MODIFIED + " desc"));
                break;
        }
        return cursor;
    }

    /**
     * Builds a ShareItem for each selected index i by moving the cursor to row i. The cursor's
     * original position is restored afterwards, so an adapter reading the same cursor finds it
     * where it left it. A null cursor gives an empty list.
     */
    protected ArrayList selectedItems(Cursor cursor, SelectableCursorAdapter adapter) {
        ArrayList sourceList = new ArrayList();
        if (cursor != null) {
            int original = cursor.getPosition();
            for (int i = 0; i < adapter.selections.size(); i++) {
                if (adapter.selections.get(i)) {
                    cursor.moveToPosition(i);
                    ShareItem item = new ShareItem();
                    item.id = cursor.getLong(0);
                    item.filePath = cursor.getString(1);
                    item.resName = cursor.getString(2);
                    item.mimeType = cursor.getString(5);
                    sourceList.add(item);
                }
            }
            cursor.moveToPosition(original);
        }
        return sourceList;
    }

    /**
     * Looks the title view up once and caches it; this must run after setContentView, as
     * ShareImageActivity's onCreate does after super.onCreate.
     */
    public void setTitleText(int resId) {
        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.title_text);
        }
        titleText.setText(resId);
    }

    /**
     * Binds only once. When mediaAdapter exists, or when newCursor is the current cursor, nothing
     * happens. Otherwise the old cursor is closed after the swap, and a non-null cursor gets a new
     * adapter that also serves as the scroll listener. A null cursor is only logged, which leaves
     * the adapter null so a later call can still bind.
     */
    protected void bindCursor(int viewType, int resId, MediaImageLoader imageLoader, Cursor newCursor) {
        if (mediaAdapter != null || newCursor == mediaCursor) {
            return;
        }
        Cursor oldCursor = mediaCursor;
        mediaCursor = newCursor;
        if (oldCursor != null) {
            oldCursor.close();
        }
        if (mediaCursor == null) {
            Log.d("share_media", "cursor is null ");
        } else {
            mediaAdapter = new SelectableCursorAdapter(this, this, resId, mediaCursor, viewType, imageLoader);
            mediaGrid.setOnScrollListener(mediaAdapter);
            mediaGrid.setAdapter(mediaAdapter);
        }
    }

    /**
     * Joins the selected ids into a comma list (ids 5, 9 and 12 give "5,9,12") and deletes those
     * rows from the images, video or audio table for mediaType 0, 1 or 2. With no selection the
     * string stays empty and nothing is deleted, and any other mediaType deletes nothing.
     */
    protected void deleteSelected(int mediaType, Cursor cursor, SelectableCursorAdapter adapter) {
        ArrayList mediaList = selectedItems(cursor, adapter);
        String deleteIds = "";
        Iterator iterator = mediaList.iterator();
        while (iterator.hasNext()) {
            ShareItem item = (ShareItem) iterator.next();
            deleteIds += item.id + ",";
        }
        if (!TextUtils.isEmpty(deleteIds)) {
            // Drops the comma that follows the last id.
            deleteIds = deleteIds.substring(0, deleteIds.length() - 1);
            switch (mediaType) {
                case 0:
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + " in (" + deleteIds + ")", null);
                    break;
                case 1:
                    getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media._ID + " in (" + deleteIds + ")", null);
                    break;
                case 2:
                    getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Media._ID + " in (" + deleteIds + ")", null);
                    break;
            }
        }
    }

    /**
     * viewType -1 matches no image branch, so images give null, while video falls through to the
     * unfiltered query of all videos.
     */
    protected Cursor queryMediaAll(int mediaType) {
        return queryMedia(mediaType, -1);
    }

    /**
     * The selection stub is inflated before the main stub, and subclasses rely on every field set
     * here once super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_media);
        this.appContext = this;
        resolver = getContentResolver();
        mainStub = (ViewStub) findViewById(R.id.main_stub);
        selectionStub = (ViewStub) findViewById(R.id.selection_stub);
        // A ViewStub's layout must be set before inflate, which replaces the stub with that
        // layout.
        mainStub.setLayoutResource(R.layout.share_media_list);
        selectionBar = selectionStub.inflate();
        selectAllButton = (Button) selectionBar.findViewById(R.id.button_selectall);
        selectAllButton.setText(R.string.select_all);
        deleteButton = (Button) selectionBar.findViewById(R.id.button_delete);
        // The delete and share labels start at zero, and showCounts rewrites them as the selection
        // changes.
        deleteButton.setText("删除(0)");
        shareButton = (Button) selectionBar.findViewById(R.id.button_share);
        shareButton.setText("共享(0)");
        mainLayout = mainStub.inflate();
        mediaGrid = (GridView) mainLayout.findViewById(R.id.gridview);
        mediaGrid.setOnItemClickListener(itemClickListener);
        albumTab = (RadioButton) mainLayout.findViewById(R.id.tab_album);
        folderTab = (RadioButton) mainLayout.findViewById(R.id.tab_folder);
        timeTab = (RadioButton) mainLayout.findViewById(R.id.tab_date);
        arrowIcon = (ImageView) mainLayout.findViewById(R.id.arrow);
    }

    /**
     * Closes mediaCursor, the cursor this class owns.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mediaCursor != null) {
            mediaCursor.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /** Shows how many cells of the grid are selected on the buttons. */
    void showCounts(SelectableCursorAdapter adapter) {
        // The button offers deselect only when at least one cell is selected and every cell is, so
        // an empty grid (0 of 0) still offers select all.
        int count = adapter.selectedCount();
        deleteButton.setText("删除(" + count + ")");
        shareButton.setText("共享(" + count + ")");
        selectAllButton.setText(count > 0 && count == adapter.getCount() ? R.string.deselect : R.string.select_all);
    }

    /** Selects every cell of the grid, or none when all of them are selected. */
    void toggleSelectAll(SelectableCursorAdapter adapter) {
        // If any cell is unselected, every cell becomes selected; only when all are selected are
        // all cleared. With 3 of 5 selected all five are selected, and with 5 of 5 none.
        boolean select = adapter.selectedCount() < adapter.getCount();
        Collections.fill(adapter.selections, select);
        adapter.notifyDataSetChanged();
        showCounts(adapter);
    }

    /** A tap on a cell of a grid selects it, or unselects it. */
    static class MediaItemClickListener implements AdapterView.OnItemClickListener {
        private final ShareMediaActivity activity;

        MediaItemClickListener(ShareMediaActivity activity) {
            this.activity = activity;
        }

        /**
         * The flag is flipped in the adapter of the grid that was tapped, so one listener class
         * serves every grid.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelectableCursorAdapter adapter = (SelectableCursorAdapter) parent.getAdapter();
            adapter.selections.set(position, !adapter.selections.get(position));
            adapter.notifyDataSetChanged();
            activity.showCounts(adapter);
        }
    }
}
