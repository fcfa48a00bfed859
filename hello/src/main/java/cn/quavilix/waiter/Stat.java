/*
 * Gathers device statistics and answers with DeviceInfo's JSON for both GET and POST. doPost fills
 * a DeviceInfo from preferences, Build, the display, content-provider counts, the package manager,
 * and StatFs on external storage and the data partition, then prints it. Each count helper queries
 * one source and returns 0 when the query throws or gives no cursor. Resolution and APK version
 * also have fixed fallbacks.
 */
package cn.quavilix.waiter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Stat extends BaseServlet {

	private static final long serialVersionUID = 1L;

	private static String[] ebookSuffix = { ".jar", ".umd", ".txt", ".pdg", ".epub", ".ceb",
			".wdl", ".hlp", ".doc", ".pdf", ".ppt", ".chm" };

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");// 设置编码
		resp.setContentType("text/html; charset=utf-8");// 设置输出流的编码
		resp.setStatus(HttpServletResponse.SC_OK);// http状态码
		PrintWriter out = resp.getWriter();

		DeviceInfo d = new DeviceInfo(this);
		// The stored spirit_name, or the default "精灵", is followed by the model in parentheses, so
		// the default on model "X1" gives "精灵(X1)".
		d.spiritName = PreferenceManager.getDefaultSharedPreferences(super.context).getString(
				"spirit_name", "精灵")
				+ "(" + Build.MODEL + ")";
		d.resolution = getScreenResolution();
		d.contactCount = countContacts();
		d.smsCount = countSms();
		d.callLogCount = countCallLogs();
		d.appGroupCount = 0;
		// The ebook count is read from the "ebooknumber" preference rather than counted here, and
		// it is 0 when the preference is absent.
		d.ebookCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("ebooknumber",
				0);
		d.userAppCount = countUserApps();
		d.imageCount = countImages();
		d.audioCount = countAudios();
		d.videoCount = countVideos();

		String sData = "", sSD = "";
		String state = Environment.getExternalStorageState();
		// Measured only when external storage is mounted. Otherwise both strings stay empty and
		// sdcardSpace becomes ",".
		if (Environment.MEDIA_MOUNTED.equals(state)) {// 判断sd卡是否存在
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			// Bytes become MB by two integer divisions, so 1000 available blocks of 4096 bytes
			// (4,096,000 bytes) give 3 because 3.9 is cut down. The first value is available space
			// and the second is total.
			sData = (availCount * blockSize / 1024 / 1024) + "";
			sSD = (blockCount * blockSize / 1024 / 1024) + "";
		}
		d.sdcardSpace = sData + "," + sSD;

		// The data partition is measured every time and reuses the same variables, producing the
		// same "available,total" MB form.
		File root = Environment.getDataDirectory();
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		sData = (availCount * blockSize / 1024 / 1024) + "";
		sSD = (blockCount * blockSize / 1024 / 1024) + "";
		d.dataSpace = sData + "," + sSD;

		d.apkVersion = getApkVersion();
		d.model = Build.MODEL;
		d.productLine = "1";
		d.appNo = "100";
		String android_version = "Android";
		// Only SDK levels 8 and 10 to 14 map to a named version, and any other level leaves plain
		// "Android".
		if (Build.VERSION.SDK_INT == 8) {
			android_version = "Android2.2";
		} else if (Build.VERSION.SDK_INT == 10) {
			android_version = "Android2.3";
		} else if (Build.VERSION.SDK_INT == 12) {
			android_version = "Android3.1";
		} else if (Build.VERSION.SDK_INT == 11) {
			android_version = "Android3.0";
		} else if (Build.VERSION.SDK_INT == 13) {
			android_version = "Android3.2";
		} else if (Build.VERSION.SDK_INT == 14) {
			android_version = "Android4.0";
		}
		d.androidVersion = android_version;
		d.phoneImage = Build.MANUFACTURER + "_" + Build.MODEL + ".png";
		d.advContent = "示例论坛@http://bbs.sample-forum.example@http://www.sample-forum.example/ad/forum_icon.png";

		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
		// These preference keys are looked up upper-cased, as RECOMMANDWINDOW and MOBILEINFO, with
		// defaults "1" and "0".
		String recommandwindow = share.getString("recommandwindow".toUpperCase(), "1");
		String mobileInfo = share.getString("mobileinfo".toUpperCase(), "0");
		String umeng_channel = "";
		try {
			// The channel is read from the application's UMENG_CHANNEL meta-data entry, and
			// NameNotFoundException leaves it empty.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			umeng_channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		d.recommandWindow = recommandwindow;
		d.mobileInfo = mobileInfo;
		d.channel = umeng_channel;

		out.print(d.toString());
		out.flush();
	}

	/**
	 * Returns "width*height" in pixels, for example "1080*1920", or "480*800" if reading the
	 * metrics throws.
	 */
	private String getScreenResolution() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		Integer width, height;

		try {
			// From level 13 on, getRealMetrics is called by reflection to get the full display
			// size including system bars; below that getMetrics is used.
			if (android.os.Build.VERSION.SDK_INT >= 13) {
				Method method = display.getClass().getMethod("getRealMetrics", DisplayMetrics.class);
				method.invoke(display, dm);
			} else {
				display.getMetrics(dm);
			}
		} catch (Exception e) {
			Log.e("getW_H", "e=" + e);
			return "480*800";
		}

		width = dm.widthPixels;
		height = dm.heightPixels;
		return width + "*" + height;
	}

	/**
	 * Returns the versionName of the package cn.quavilix.phone, or "10" when that package is not
	 * installed.
	 */
	private String getApkVersion() {
		String s = "10";
		try {
			PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
			PackageInfo packinfo = pm.getPackageInfo("cn.quavilix.phone", 0);

			// String.valueOf turns a null versionName into the text "null".
			s = String.valueOf(packinfo.versionName);// 获得版本号
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("waiter.stat", "getApk_version , e=" + e1);
		}

		return s;
	}

	/**
	 * Counts the rows of the external video media table.
	 */
	private int countVideos() {
		int count = 0;
		try {
			Cursor cursor = contentResolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (null != cursor) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Counts the rows of the external audio media table.
	 */
	private int countAudios() {
		int count = 0;
		try {
			Cursor cursor = contentResolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (null != cursor) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Counts the rows of the external image media table.
	 */
	private int countImages() {
		int count = 0;
		try {
			Cursor cursor = contentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (null != cursor) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Counts installed packages that do not carry FLAG_SYSTEM.
	 */
	private int countUserApps() {
		int count = 0;
		try {
			List<PackageInfo> packageAppList = context.getPackageManager().getInstalledPackages(0);
			for (PackageInfo p : packageAppList) {

				// The masked value is 0 when the flag is clear, so "<= 0" means not a system app.
				// Updated system apps keep the flag and are not counted.
				boolean userApp = ((p.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) <= 0);// 非系统应用
				if (userApp) {
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Only _id is projected, since only the row count is used.
	 */
	private int countCallLogs() {
		int count = 0;
		try {
			Uri uriCallLog = CallLog.Calls.CONTENT_URI;
			Cursor cursorCall = contentResolver.query(uriCallLog, new String[] { "_id" }, null,
					null, null);
			if (null != cursorCall) {
				count = cursorCall.getCount();
				cursorCall.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	private int countSms() {
		Uri smsUri = Uri.parse("content://sms/");
		int count = 0;
		try {
			Cursor cursorSms = contentResolver.query(smsUri, new String[] { "_id" }, null, null,
					null);
			if (null != cursorSms) {
				count = cursorSms.getCount();
				cursorSms.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	private int countContacts() {
		int count = 0;

		try {
			// Counts raw contacts not marked deleted, so one person merged from two accounts
			// counts twice.
			Cursor cursorContact = contentResolver.query(
					ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" }, "deleted=0",
					null, null);
			if (null != cursorContact) {
				count = cursorContact.getCount();
				cursorContact.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
}
