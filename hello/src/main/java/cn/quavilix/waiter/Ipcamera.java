/*
 * Brings up the camera activity when Wi-Fi is enabled. If the top running task is already the
 * camera activity it answers 1; otherwise it starts the ipcamera activity and also answers 1. With
 * Wi-Fi disabled, or when reading the task list or starting the activity throws a
 * RuntimeException, it answers -1.
 */
package cn.quavilix.waiter;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Ipcamera extends BaseServlet 
{
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		
		Log.d("waiter", "-----Ipcamera-----");

		String result = "";
		
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			try {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);

				// Asks for only the most recent task; get(0) throws on an empty list, and the
				// catch below turns that into -1.
				RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
				String currentActivity = taskInfo.topActivity.getClassName();

				Log.d("waiter", "currentActivity=" + currentActivity);

				// The top activity's class name is compared case-insensitively with the fully
				// qualified camera activity name.
				if ("cn.quavilix.phone.camera.CameraActivity"
						.equalsIgnoreCase(currentActivity)) {
					result = "1";
					out.println(result);
				} else {
					// Answers 1 once the start has been requested, not once the camera is actually
					// running.
					Intent it = new Intent("cn.quavilix.ipcamera.START");
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					result = "1";
					out.println(result);
				}
			} catch (final RuntimeException e) {
				Log.e("waiter", "-----Ipcamera-----e=" + e);
				result = "-1";
				out.println(result);
			}
		}
		else
		{
			// Wi-Fi is not enabled, so nothing is started.
			result = "-1";
			out.println(result);
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
