/*
 * Shows a picture whose file path arrives in intents, on screen 1 of a ShowImgLayout, and slides
 * it by percentages that later intents carry. A percentage of 50 or more at "end" moves the view
 * to screen 0 and shows the controls. The previous button just closes; the next button moves the
 * file into photoDir and closes. The last path is kept in the default shared preferences under
 * "image_path", so a repeated path is not loaded again.
 */
package cn.quavilix.messenger.slide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.view.ImageLoader;
import cn.quavilix.phone.network.ToastUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.mortbay.fileop.MediaFileScanner;

public class SlideImgActivity extends Activity {
	private ShowImgLayout slideLayout;// 显示图像的layout
	private ImageLoader slideLoader;// 幻灯片专用Loader
	private ImageView preview;
	static final String photoDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/photo";// 所有移动到"/SDcard/photo"文件夹中的照片
	private ImageButton prevButton, nextButton;
	private LinearLayout controls;
	/**
	 * 0 means no slide is under way, so the next numeric percentage is taken as the first of a
	 * gesture.
	 */
	private int oldPercent = 0;
	private int newPercent = 0;// 百分比
	/**
	 * The path of the picture now loaded, which the next button moves.
	 */
	String currentPath;

	/**
	 * 移动文件到目标目录
	 * 
	 * @param filePath
	 *            要移动的文件(全路径)
	 * @param toFolder
	 *            目标文件夹
	 * @return 成功：1，失败：-1
	 */
	final int copyToFolder(String filePath, String toFolder) {
		Log.d("slide", "filePath=" + filePath + ",toFolder=" + toFolder);
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(toFolder)) {
			Log.d("slide", "{SOME_INPUT_UNLL}");
			return -1;
		} else {
			File sourceFile = new File(filePath);
			if (!sourceFile.exists()) {
				Log.d("slide", "{sourceFile is null}");
				return -1;
			}
			File toFolderFile = new File(toFolder);
			if (!toFolderFile.exists()) {
				Log.d("slide", "{toFolderFile is not exists}");
				return -1;
			}
			if (toFolderFile.isFile()) {
				Log.d("slide", "{toFolderFile is File}");
				return -1;
			}
			// The move is a copy then a delete: any IOException returns -1, including a failed
			// delete after the copy was already made.
			try {
				FileUtils.copyFileToDirectory(sourceFile, toFolderFile);
				String targetFilePath = toFolder + "/" + sourceFile.getName();
				Log.d("slide", "targetFilePath is " + targetFilePath);
				FileUtils.forceDelete(sourceFile);
				File targeFile = new File(targetFilePath);
				// The scan result only decides whether a log line is written; 1 is returned either
				// way.
				if (MediaFileScanner.sanning(targeFile, this) == 1) {
					Log.d("slide", "Re-run-media-scanner, File is ["
							+ targeFile.getName() + "]");
				}
				return 1;
			} catch (IOException e) {
				return -1;
			}
		}
	}

	/**
	 * 根据Intent获取其中的path(全路径)
	 * 
	 * @param intent
	 *            其中有path
	 * @return if(success)return filePath(全路径)else return null
	 *         注：本方法将镜像"image_path"更新
	 */
	private String getFilePath(Intent intent) {
		String filePath = intent.getStringExtra("path");
		Log.d("slide", "getFilePath filePath = " + filePath);
		SharedPreferences.Editor editor;
		SharedPreferences shp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// With no path in the intent, the stored path is used only while the preview has no
		// drawing cache; otherwise null is returned.
		if (TextUtils.isEmpty(filePath)) {
			if (preview.getDrawingCache() == null) {
				filePath = shp.getString("image_path", "");
			} else {
				return null;
			}
		} else {
			// A new path is stored and returned; one equal to the stored path returns null, so the
			// same picture is not loaded twice.
			if (!filePath.equals(shp.getString("image_path", ""))) {
				editor = shp.edit();
				editor.putString("image_path", filePath);
				editor.commit();
			} else {
				return null;
			}
		}
		return filePath;

	}

	private void showPath(Intent intent) {
		String path = getFilePath(intent);
		Log.d("slide", " path = " + path);
		// getFilePath has already stored the path even when, away from screen 1, it is not loaded
		// and currentPath keeps its old value.
		if (!TextUtils.isEmpty(path)) {
			if (slideLayout.getCurrentScreen() == 1) {
				currentPath = path;
				slideLoader.load(preview, path);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_img);
		slideLoader = new ImageLoader(this, 0, 1);
		slideLayout = (ShowImgLayout) findViewById(R.id.screenLayout);
		controls = (LinearLayout) findViewById(R.id.controls);
		preview = (ImageView) findViewById(R.id.show_img);
		prevButton = (ImageButton) findViewById(R.id.prev);
		nextButton = (ImageButton) findViewById(R.id.next);
		prevButton.setOnClickListener(new PrevClickListener(this));
		// The launching intent goes through the same path handling as later ones.
		showPath(getIntent());
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		slideLoader.release();
	}

	/**
	 * Each later intent may carry a new path and a percentage. Text other than digits, "end" or
	 * "back" is ignored, and so are negative numbers, since they are not digits only.
	 */
	protected void onNewIntent(Intent intent) {
		showPath(intent);
		final String percent = intent.getStringExtra("percent");
		Log.d("SlideDemoActivity", "percent is " + percent);
		if (!TextUtils.isEmpty(percent)) {
			if (TextUtils.isDigitsOnly(percent) && oldPercent == 0) {
				Log.d("Slide", "Slide is first " + percent);
				// The first numeric value of a gesture slides the view from screen 1 by that
				// share, for example 30 to offset 700 at width 1000. A value of 0 leaves
				// oldPercent at 0, so the next value counts as first again.
				oldPercent = newPercent = Integer.valueOf(percent);
				slideLayout.scrollByPercent(Integer.valueOf(percent));
			} else if (TextUtils.isDigitsOnly(percent) && oldPercent != 0) {
				Log.d("Slide", "Slide is new " + percent);
				newPercent = Integer.valueOf(percent);
				Log.d("Slide", "old_percent is " + oldPercent + " new_percent "
						+ newPercent);
				// The arguments go new then old, which makes ShowImgLayout animate from the
				// previous value's offset to the new one's.
				slideLayout.scrollByPercentChange(newPercent, oldPercent);
				oldPercent = newPercent;
			} else if ("end".equals(percent)) {
				// The gesture is over: its last percent picks the screen, and the next one starts
				// afresh.
				oldPercent = 0;
				// At 50 or more the picture is at least half way toward screen 0, so it goes there
				// and the controls appear; below that it returns to screen 1.
				if (newPercent >= 50) {
					slideLayout.scrollToScreen(0);
					controls.setVisibility(View.VISIBLE);
				} else if (newPercent < 50) {
					slideLayout.scrollToScreen(1);
				}
			} else if ("back".equals(percent)) {
				finish();
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		slideLoader.resume();
	}

	/** Leaves the picture where it came and closes the show. */
	static class PrevClickListener implements View.OnClickListener {
		private final SlideImgActivity activity;

		PrevClickListener(SlideImgActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			activity.finish();
		}
	}

	/** Keeps the picture: moves it into the photo folder, where the media scanner finds it, and closes the show. */
	static class NextClickListener implements View.OnClickListener {
		private final SlideImgActivity activity;

		NextClickListener(SlideImgActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// copyToFolder rejects a missing folder, so the folder is made first; the toast shows
			// only on success, but the activity closes either way.
			new File(photoDir).mkdirs();
			if (activity.copyToFolder(activity.currentPath, photoDir) == 1)
				ToastUtil.showResToast(activity, R.string.picture_saved);
			activity.finish();
		}
	}
}
