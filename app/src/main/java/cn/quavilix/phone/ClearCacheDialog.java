/*
 * Dialog with three buttons bound to its SpiritActivity. Clear cache stops the services, empties
 * the cache folder, and closes both the dialog and the activity. Go home opens the launcher and
 * leaves the activity alive, while ignore only closes the dialog. onCreate must register this
 * object on the buttons before onClick can dispatch by id.
 */
package cn.quavilix.phone;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import cn.quavilix.phone.network.ServiceManager;

/**
 * 清理缓存时弹出的图标框，并关闭系统
 * 
 */
class ClearCacheDialog extends AlertDialog implements View.OnClickListener {
	/** 父对象ＵＩ，不为空 */
	final SpiritActivity activity;

	/**
	 * 构造函数.
	 * 
	 * @param activity
	 *            SpiritActivity，不为空
	 * @param context
	 *            ，应用程序上下文环境，不为空
	 */
	protected ClearCacheDialog(SpiritActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Views that are not Buttons fall through and nothing happens.
		if (view instanceof Button) {
			switch (((Button) view).getId()) {
			// Stops services first, then empties <external storage>/quavilix/cache. The directory
			// itself is kept.
			case R.id.clearcache://清理缓存。
				// 停掉服务
				ServiceManager.stopServices(activity);
				try { // 清理cache目录
					String cacheStrDir = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/quavilix/cache";
					File cacheDir = new File(cacheStrDir);
					if (cacheDir.exists() && cacheDir.isDirectory()) {
						// cleanDirectory deletes the contents recursively; a missing path or a
						// plain file is skipped here instead of raising an error.
						FileUtils.cleanDirectory(cacheDir);
					}
				} catch (IOException e) {
				} finally {
					// An IOException is dropped and finally still closes the dialog and finishes
					// the activity, so the app exits even after a partial cleanup.
					dismiss();
					activity.finish();
				}
				// 关闭系統
				break;
			case R.id.gotohome: // 回到主页

				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				// NEW_TASK lets the launcher start in its own task; this activity is not finished,
				// only left in the background.
				mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);

				if (mHomeIntent != null)
					try {
						activity.startActivity(mHomeIntent);

					} catch (ActivityNotFoundException e) {
					} finally {
						dismiss();
					}
				break;
			case R.id.ignor:
				dismiss();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.clear_cache_dialog);
		Button clearcache = (Button) this.findViewById(R.id.clearcache);
		Button gotohome = (Button) this.findViewById(R.id.gotohome);
		Button ignor = (Button) this.findViewById(R.id.ignor);

		clearcache.setOnClickListener(this);
		gotohome.setOnClickListener(this);
		ignor.setOnClickListener(this);
	}

}
