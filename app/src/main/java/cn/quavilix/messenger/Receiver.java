/*
 * Routes each broadcast by its "type" extra: it cancels notifications, forwards share offers and
 * connection requests to a screen or a notification, and otherwise queues a file-receive intent.
 * That queued intent also posts a transfer notification when the received-files screen is not in
 * front and the status is 0. The transfer notification's progress bar is tied to a task scheduled
 * every 500 ms on one static Timer, and the task is given a URL on this device's port 2012.
 * pollTransferProgress reads JSON progress, redraws the shared notification and cancels its task
 * at 100%, while cancelNotifications stops the whole timer.
 */
package cn.quavilix.messenger;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.quavilix.phone.network.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Receiver extends BroadcastReceiver {
	static String TAG = "Receiver";
	NotificationManager notificationManager;// 通知管理器
	Notification notification;
	/**
	 * Static so it outlives each receiver instance; it is created lazily by
	 * showTransferNotification and set back to null by cancelNotifications.
	 */
	private static Timer timer;
	/**
	 * Built once per instance and ending in "taskid=", so a task id can be appended to it.
	 */
	String serverUrl;

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is asked for; its top activity decides whether a screen or a
		// notification handles the broadcast.
		RunningTaskInfo info = am.getRunningTasks(1).get(0);
		String currentActivity = info.topActivity.getClassName();
		Log.d(TAG, "currentActivity is " + currentActivity);
		// Shared by the share branch and the default branch; the default branch also queues it in
		// FileReceiverActivity.pendingIntents.
		Intent intentFile = new Intent("cn.quavilix.action.FILE_RECEIVE");
		intentFile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		String type = intent.getStringExtra("type");
		String taskidString = intent.getStringExtra("taskid");
		// Stays -1 when the extra is missing or holds non-digits; "42" becomes 42.
		int taskid = -1;
		if ((!TextUtils.isEmpty(taskidString)) && TextUtils.isDigitsOnly(taskidString)) {
			taskid = Integer.valueOf(taskidString);
		}
		if ("cancel_notification".equals(type)) {
			cancelNotifications(context, intent.getStringArrayListExtra("value"));
		} else if ("share".equals(type)) {
			// A share offer from another phone: the received-files screen asks, or its own receiver
			// does while it is in front.
			if (!"cn.quavilix.messenger.FileReceiverActivity".equalsIgnoreCase(currentActivity))
				context.startActivity(intentFile.putExtras(intent));
		} else if ("request".equals(type)) {
			String user_name = intent.getStringExtra("who");
			String value = intent.getStringExtra("value");
			Intent requestIntent = new Intent("cn.quavilix.phone.ACTION.MESSENGER");
			requestIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			requestIntent.putExtra("type", type);
			requestIntent.putExtra("who", user_name);
			requestIntent.putExtra("value", value);
			// When the spirit screen is already in front, the request goes straight to it with no
			// notification.
			if ("cn.quavilix.phone.SpiritActivity".equalsIgnoreCase(currentActivity)) {
				// 直接
				context.startActivity(requestIntent);
			} else {
				// The fixed id 10000001 makes each new connection request replace the previous
				// request notification.
				showConnectionRequestNotification(context, requestIntent, R.drawable.notification, System.currentTimeMillis(), "安豆苗信使", 1, 10000001);
			}

		} else {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				Log.e(TAG, "intent is null");
			} else {
				// Bundle.getInt gives 0 for a missing key, so a broadcast without "status" still
				// takes the notification path.
				int status = bundle.getInt("status");
				String time = DateFormat.format("MM/dd kk:mm:ss", System.currentTimeMillis()).toString();
				bundle.putString("time", time);
				intentFile.putExtras(bundle);
				// The intent is queued before the screen check, so the count passed below already
				// includes this entry.
				FileReceiverActivity.pendingIntents.add(intentFile);
				if ("cn.quavilix.messenger.FileReceiverActivity".equalsIgnoreCase(currentActivity)) {
					context.startActivity(intentFile);
				} else {
					if (status == 0) {
						// 进行notification
						int number = FileReceiverActivity.pendingIntents.size();
						showTransferNotification(context, intentFile, R.drawable.notification, System.currentTimeMillis(), "安豆苗信使", number, taskid);
					}
				}
				Log.d(TAG, "--------------------BroadcastReceiver--------------------");
			}
		}
	}

	/**
	 * Returns "" when type is empty or value is null, and just the prefix for an unrecognised
	 * type; for example, "file" with "/sdcard/a.apk" gives the prefix, the application text and
	 * "a.apk".
	 */
	private static String buildTipText(String type, String value, String user_name) {
		String text = "";
		if (!TextUtils.isEmpty(type) && value != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("安豆苗信使：");
			if ("msg".equalsIgnoreCase(type)) {
				sb.append("收到一条信息    ");
				sb.append(value);
			} else if ("file".equalsIgnoreCase(type)) {

				if (value.endsWith(".apk")) {
					sb.append("收到一个应用程序    ");
				} else {
					sb.append("收到一个文件    ");
				}
				// lastIndexOf gives -1 when there is no slash, so +1 keeps the whole value.
				sb.append(value.substring(value.lastIndexOf("/") + 1));
			} else if ("namecard".equalsIgnoreCase(type)) {
				sb.append("收到一张名片    ");
				sb.append("来自" + user_name);
			}
			text = sb.toString();
		}
		return text;
	}

	/*** 显示一个文件传输消息 */
	private void showTransferNotification(Context context, Intent intent, int iconId,
			long when, String appName, int number, int taskid) {
		String action = intent.getStringExtra("type");
		String value = intent.getStringExtra("value");
		String who = intent.getStringExtra("who");
		Log.d(TAG, "value   " + value);
		String tipText = buildTipText(action, value, who);
		notification = new Notification(iconId, tipText, when);
		// Request code 0 with FLAG_UPDATE_CURRENT means intents that match here share one
		// PendingIntent whose extras are replaced by the latest ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 得到通知后自动将通知从通知栏删除
		notification.contentView = new RemoteViews(context.getApplicationInfo().packageName,
				R.layout.file_receive_notification);
		// The bar starts at 0 out of 100; the poll later fills in the percentage.
		notification.contentView.setProgressBar(R.id.bar, 100, 0, false);
		notification.contentView.setImageViewResource(R.id.imageview, R.drawable.file_icon);
		notification.contentView.setTextViewText(R.id.filename,
				value.substring(value.lastIndexOf("/") + 1));
		notification.contentIntent = pendingIntent;
		if (notificationManager == null) {
			notificationManager = ((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE));
		}
		// The notification id is the task id, and the poll re-posts under the id from the server's
		// JSON, so the two must match for updates to replace this entry.
		notificationManager.notify(taskid, notification);
		// Poll progress and update UI.
		if (serverUrl == null) {
			// Points at this device's own local IP on port 2012.
			serverUrl = "http://" + NetworkUtil.getLocalIp(context) + ":2012/waiter/process?taskid=";
		}
		TimerTask timertask = new ProgressPollTask(this, String.valueOf(taskid), serverUrl,
				notification);
		if (timer == null) {
			timer = new Timer();
		}
		// Runs at once and then every 500 ms; all such tasks share one timer thread.
		timer.schedule(timertask, 0, 500);
	}

	/*** 显示一个连接请求的通知消息 */
	private void showConnectionRequestNotification(Context context, Intent intent, int iconId,
			long when, String appName, int number, int taskid) {
		String tipText = "安豆苗信使：收到一个来自" + intent.getStringExtra("who") + "的连接请求";
		notification = new Notification(iconId, tipText, when);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, appName, "一个精灵在呼叫您，请您回应！", pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 得到通知后自动将通知从通知栏删除
		notification.defaults |= Notification.DEFAULT_SOUND;// 使用默认声音作为提示
		if (notificationManager == null) {
			notificationManager = ((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE));
		}
		notificationManager.notify(taskid, notification);
	}

	/**
	 * Entries must be digit strings, because Integer.valueOf parses each one. When no timer
	 * exists, none of the ids are cancelled. Otherwise the whole timer is cancelled, which stops
	 * every poll task, and then each listed id is cancelled.
	 */
	public void cancelNotifications(Context context, ArrayList notification) {
		if (notificationManager == null) {
			notificationManager = ((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE));
		}
		if (notification.size() > 0) {
			Log.d(TAG, "mTimer = " + timer);
			if (timer != null) {
				timer.cancel();
				timer = null;
				for (Iterator iterator = notification.iterator(); iterator.hasNext();) {
					String notificationid = (String) iterator.next();
					Log.d(TAG, "need cancel id is " + notificationid);
					notificationManager.cancel(Integer.valueOf(notificationid).intValue());
				}
			}
		}
	}

	// poll server's progress.
	public void pollTransferProgress(String transferloc, Notification notification,
			TimerTask mTimerTask) {
		// Any network, JSON or number error is logged here, so a failed poll leaves the
		// notification as it was.
		try {
			URL url = new URL(transferloc);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			String result = "";

			// Lines are joined without separators before JSON parsing.
			while ((line = rd.readLine()) != null) {
				result += line;
			}

			rd.close();
			Log.d(TAG, "result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				String completed = jsonObject.getString("completed");
				String speed = jsonObject.getString("speed");
				String total = jsonObject.getString("total");
				String status = jsonObject.getString("pro_status");
				String id = jsonObject.getString("taskid");
				long currentPro = 0;
				// Integer percentage: completed 512 of total 2048 gives 25; a total of 0 leaves it
				// at 0.
				long length = Long.valueOf(total);
				if (length != 0)
					currentPro = Long.valueOf(completed) * 100 / Long.valueOf(total);
				Log.d(TAG, "currentPro = " + currentPro);
				notification.contentView.setProgressBar(R.id.bar, 100, (int) currentPro, false);
				notification.contentView.setTextViewText(R.id.receivercontent, "正在传送..."
						+ currentPro + "%");
				notification.contentView.setTextViewText(R.id.speed, speed);
				int notificationid = Integer.valueOf(id).intValue();
				notificationManager.notify(notificationid, notification);
				// Only exactly 100 ends polling, which happens only once completed reaches total.
				if (currentPro == 100) {
					// 修改图标
					notification.contentView.setImageViewResource(R.id.imageview, R.drawable.save_icon);
					notification.contentView.setViewVisibility(R.id.progress_layout, View.GONE);
					notification.contentView.setViewVisibility(R.id.speed, View.GONE);
					// 加上“传送完成”提示
					notification.contentView.setTextViewText(R.id.complete_hint, "传送完成");
					notification.contentView.setViewVisibility(R.id.complete_hint, View.VISIBLE);
					notificationManager.notify(notificationid, notification);
					// Cancelling this task and purging removes it from the shared timer's queue
					// while other tasks keep running.
					mTimerTask.cancel();
					timer.purge();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " new e = " + e);
		}
	}
}
