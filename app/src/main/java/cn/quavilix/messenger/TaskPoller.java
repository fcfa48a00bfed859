/*
 * Each tick reads the JSON at serverUrl + taskId, finds the row by its task id and copies total,
 * completed, speed and pro_status into it. It then sends HANDLE_TASK so the list redraws. The task
 * cancels itself once the row is complete, is gone, or is no longer receiving. On an error it only
 * logs, so the next tick tries again.
 */
package cn.quavilix.messenger;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Polls this phone's /waiter/process for one push and keeps its progress in the push's row; the
 * row is done when all of it is in. It stops when the row is gone or no longer receiving.
 */
class TaskPoller extends TimerTask {
	private final FileReceiverActivity activity;
	private final String taskId;
	private final String serverUrl;

	TaskPoller(FileReceiverActivity activity, String taskId, String serverUrl) {
		this.activity = activity;
		this.taskId = taskId;
		this.serverUrl = serverUrl;
	}

	public void run() {
		try {
			// The id is appended directly, so serverUrl must end right where the task id belongs.
			BufferedReader in = new BufferedReader(new InputStreamReader(new URL(serverUrl + taskId).openStream()));
			StringBuilder result = new StringBuilder();
			for (String line = in.readLine(); line != null; line = in.readLine())
				result.append(line);
			in.close();
			JSONObject progress = new JSONObject(result.toString());
			// The row is looked up after the answer arrives, so a row removed while the request
			// was running is still noticed.
			int index = activity.findTaskIndex(taskId);
			if (index == -1) {
				cancel();
				return;
			}
			Map map = (Map) FileReceiverActivity.fileList.get(index);
			// Comparing as text matches the code whether it is stored as a number or as a string.
			// A cancelled, failed or done row stops the polling.
			if (!String.valueOf(FileReceiverActivity.PROGRESS_STATUS_INIT).equals(String.valueOf(map.get("status")))) {
				cancel();
				return;
			}
			long total = progress.getLong("total");
			long completed = progress.getLong("completed");
			// These are stored as strings, which FileAdapter.percent parses again.
			map.put("completed", String.valueOf(completed));
			map.put("total", String.valueOf(total));
			map.put("speed", progress.getString("speed"));
			map.put("pro_status", progress.getString("pro_status"));
			// The row is done only when total is positive and equal to completed. An early 0 of 0
			// answer keeps the row receiving.
			if (total > 0 && completed == total) {
				map.put("status", FileReceiverActivity.PROGRESS_STATUS_SUCCESSED);
				map.put("size", FileReceiverActivity.getFileSizeText(activity, (String) map.get("filepath")));
				cancel();
			}
			activity.handler.sendEmptyMessage(FileReceiverActivity.HANDLE_TASK);
		} catch (Exception e) {
			// Catching everything here also keeps the Timer's thread alive, because an uncaught
			// exception in a TimerTask ends its Timer.
			Log.e("FileReceiverActivity", "poll " + taskId + ", e=" + e);
		}
	}
}
