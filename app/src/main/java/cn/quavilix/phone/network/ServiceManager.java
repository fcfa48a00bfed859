/*
 * Starts and stops the app's three background services together: the web server (IJettyService),
 * the FTP server (FTPServerService) and the discovery service (MutilCastService). startServices
 * checks each one with isServiceRunning, which looks for the class name among the running services
 * reported by ActivityManager. It sends a start intent only for services not found, so repeated
 * calls do not restart running ones. stopServices sends stop intents to all three whatever their
 * state.
 */
package cn.quavilix.phone.network;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.phone.IJettyService;
import cn.quavilix.phone.SpiritActivity;
import cn.quavilix.phone.swiftp.FTPServerService;
import cn.quavilix.phone.waiter.MutilCastService;

import java.util.List;

public class ServiceManager {

    public static void startServices(Context context) {
        // The running check uses the fully qualified class name, which must match the service
        // component's class name exactly.
        if (!isServiceRunning(context, IJettyService.class.getName())) {
            Intent httpServerIntent = new Intent(context, IJettyService.class);
            context.startService(httpServerIntent);

            Log.d("IServer", "1-start-web-server=" + httpServerIntent);
        } else {
            Log.d("IServer", "1-not-start-web-server,because of web-Service-is-Running , IJetty.mWebstatus="+ SpiritActivity.webStatus);
        }
        if (!isServiceRunning(context, FTPServerService.class.getName())) {
            context.startService(new Intent(context, FTPServerService.class));
        }
        if (!isServiceRunning(context, MutilCastService.class.getName())) {
            Intent multicastServiceIntent = new Intent(context, MutilCastService.class);
            context.startService(multicastServiceIntent);

            Log.d("IServer", "3-start-mul-server=" + multicastServiceIntent);
        } else {
            Log.d("IServer", "3-not-start-mutil-cast-server,because of wifi_is_close|MutilCastService-is-Running");
        }
    }

    /**
     * Returns false for a null context or an empty class name. Only the first 100 entries from
     * getRunningServices are compared, each by its component's class name.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        if (TextUtils.isEmpty(className) || mContext == null)return false;
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(100);

        for (int i = 0; i < lists.size(); i++) {
            if (className.equals(lists.get(i).service.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * Stop intents go out unconditionally, and Context.stopService simply returns false for a
     * service that is not running.
     */
    public static void stopServices(Context context) {
        Intent httpServerIntent = new Intent(context, IJettyService.class);
        context.stopService(httpServerIntent);
        Log.d("IServer", "1-stop-web-server=" + httpServerIntent);

        context.stopService(new Intent(context, FTPServerService.class));

        Intent multicastServiceIntent = new Intent(context, MutilCastService.class);
        context.stopService(multicastServiceIntent);
        Log.d("IServer", "3-stop-mutil-cast-server=" + multicastServiceIntent);
    }
}
