package cn.quavilix.messenger.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by file path off the main thread into image views, scaled down for their use, and
 * keeps them while the list scrolls. Kind 0 is a row's thumbnail, kind 1 a full-screen picture.
 */
public class ImageLoader {
	private final int defaultResId;
	private final int size;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private ExecutorService worker;

	public ImageLoader(Context context, int defaultResId, int kind) {
		this(context, defaultResId, kind == 1);
	}

	ImageLoader(Context context, int defaultResId, boolean fullScreen) {
		this.defaultResId = defaultResId;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.size = fullScreen ? Math.max(metrics.widthPixels, metrics.heightPixels) : (int) (64 * metrics.density);
	}

	/** Shows the default picture at once, then the picture of path (its key) when it is loaded. */
	public void load(final ImageView view, final String path) {
		view.setTag(path);
		Bitmap cached = cache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (defaultResId != 0)
			view.setImageResource(defaultResId);
		if (worker == null)
			resume();
		worker.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap == null)
					return;
				cache.put(path, bitmap);
				mainHandler.post(new Runnable() {
					public void run() {
						if (path.equals(view.getTag()))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** The picture for a key: here the file at that path, scaled down to the size of its use. */
	Bitmap decode(String path) {
		if (!new File(path).isFile())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Starts loading again after release. */
	public void resume() {
		if (worker == null)
			worker = Executors.newSingleThreadExecutor();
	}

	/** Stops loading and lets the kept pictures go. */
	public void release() {
		if (worker != null)
			worker.shutdownNow();
		worker = null;
		cache.clear();
	}
}
