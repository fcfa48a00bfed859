/*
 * Decodes media-provider items by id. The id is looked up in the video or image table to get its
 * file path. A video then gets the platform's mini thumbnail, and a picture goes through the base
 * loader's scaled decode. Kind 12 sizes pictures to the screen and any other kind to a thumbnail.
 */
package cn.quavilix.messenger.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * ImageLoader for the media provider's pictures and videos, by their media id. Kinds: 10 a
 * picture's thumbnail, 11 a video's, 12 a picture the size of the screen.
 */
public class MediaImageLoader extends ImageLoader {
	private final int kind;
	private final ContentResolver resolver;

	public MediaImageLoader(Context context, int defaultResId, int kind) {
		super(context, defaultResId, kind == 12);
		this.kind = kind;
		this.resolver = context.getContentResolver();
	}

	public void load(ImageView view, long mediaId) {
		// The id, as a string, serves as both the cache key and the view's tag, so a recycled view
		// only shows the picture for its latest id.
		load(view, String.valueOf(mediaId));
	}

	@Override
	Bitmap decode(String mediaId) {
		Cursor cursor = resolver.query(kind == 11 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns.DATA }, "_id = ?",
				new String[] { mediaId }, null);
		String path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		if (cursor != null)
			cursor.close();
		if (path == null)
			return null;
		return kind == 11 ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND) : super.decode(path);
	}
}
