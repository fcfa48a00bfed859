/*
 * Builds on ShareMediaActivity with video labels and its own MediaImageLoader. Each tab, and each
 * delete, queries media type 1 again with a viewType and swaps that cursor into the shared
 * adapter. onResume binds again with the current viewType, so the chosen tab is kept across a
 * pause. A single VideoClickListener serves every button and tab by view id.
 */
package cn.quavilix.messenger.share;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.view.MediaImageLoader;

/**
 * Video variant of the media share screen: one grid, whose tabs show the videos of the camera
 * folders, those of the other folders, or all of them.
 */
public class ShareVideoActivity extends ShareMediaActivity {
    MediaImageLoader imageLoader;
    /** The viewType of queryMedia(1, ...) on screen: 0 camera folders, 4 the others, -1 all. */
    int viewType = 0;

    /** Shows the videos of a tab, with nothing selected. */
    final void showVideos(int type) {
        viewType = type;
        // The old cursor is closed only after the adapter has moved to the new one, so the grid
        // never reads a closed cursor.
        Cursor old = mediaCursor;
        mediaCursor = queryMedia(1, type);
        // updateCursor also clears every selection, so the counts shown next start from zero.
        mediaAdapter.updateCursor(mediaCursor);
        old.close();
        showCounts(mediaAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is resumed in onResume and released in onDestroy.
        imageLoader = new MediaImageLoader(this, R.drawable.empty_video, 11);
        setTitleText(R.string.videos);
        albumTab.setText("摄像机");
        folderTab.setText("其他视频");
        timeTab.setText("全部视频");
        View.OnClickListener buttons = new VideoClickListener(this);
        selectAllButton.setOnClickListener(buttons);
        deleteButton.setOnClickListener(buttons);
        shareButton.setOnClickListener(buttons);
        albumTab.setOnClickListener(buttons);
        folderTab.setOnClickListener(buttons);
        timeTab.setOnClickListener(buttons);
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.resume();
        // Each resume queries again with the tab in use, so the grid shows changes made while the
        // screen was away.
        bindCursor(1, R.layout.celleditimage, imageLoader, queryMedia(1, viewType));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.release();
    }

    /** The picker's buttons and tabs. */
    static class VideoClickListener implements View.OnClickListener {
        private final ShareVideoActivity activity;

        VideoClickListener(ShareVideoActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.button_selectall) {
                activity.toggleSelectAll(activity.mediaAdapter);
            } else if (id == R.id.button_delete) {
                // After deleting, the same tab is queried again, so the deleted rows drop out and
                // the selection resets.
                activity.deleteSelected(1, activity.mediaCursor, activity.mediaAdapter);
                activity.showVideos(activity.viewType);
            } else if (id == R.id.button_share) {
                MultipleShareActivity.add(activity, activity.selectedItems(activity.mediaCursor, activity.mediaAdapter));
            } else if (id == R.id.tab_album) {
                activity.showVideos(0);
            } else if (id == R.id.tab_folder) {
                activity.showVideos(4);
            } else {
                // Any other view, which is the time tab, shows every video.
                activity.showVideos(-1);
            }
        }
    }
}
