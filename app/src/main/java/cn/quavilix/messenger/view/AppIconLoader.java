/*
 * Turns a package name or an APK path into that app's icon as a bitmap, for the caching image
 * loader to show. An APK key is read from the archive and any other key from the installed apps.
 * An archive that cannot be read, or an unknown package, yields null, so the view keeps its
 * default picture.
 */
package cn.quavilix.messenger.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * ImageLoader for apps' icons: the key is an installed app's package name, or the path of an APK.
 */
public class AppIconLoader extends ImageLoader {
	private final PackageManager packageManager;

	public AppIconLoader(Context context, int defaultIconRes) {
		super(context, defaultIconRes, false);
		this.packageManager = context.getPackageManager();
	}

	@Override
	Bitmap decode(String key) {
		ApplicationInfo app;
		if (key.endsWith(".apk")) {
			PackageInfo archive = packageManager.getPackageArchiveInfo(key, 0);
			if (archive == null)
				return null;
			app = archive.applicationInfo;
			// Both source paths point at the archive so that loadIcon can read the icon from an
			// APK that is not installed.
			app.sourceDir = key;
			app.publicSourceDir = key;
		} else {
			try {
				app = packageManager.getApplicationInfo(key, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		Drawable icon = app.loadIcon(packageManager);
		if (icon instanceof BitmapDrawable)
			return ((BitmapDrawable) icon).getBitmap();
		// An icon with no intrinsic size reports -1, so each side is clamped to at least 1 pixel;
		// for example, -1 by 48 becomes 1 by 48.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1),
				Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}
}
