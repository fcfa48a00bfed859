/*
 * Handler that turns status codes, sent as empty messages the way StartJettyThread and
 * StopJettyThread send them, into service state and UI broadcasts. Code 0 puts the service in the
 * foreground and broadcasts webstatus 1; code 2 leaves the foreground and broadcasts webstatus 0.
 * Every other code, such as 1, 3, 4 and 5 from those threads, is ignored.
 */
package cn.quavilix.phone;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 接收web服务启动/停止状态并通知UI的handler
 *
 */
final class ServiceHandler extends Handler {
    /** 父对象信息，不为null */
    final IJettyService service;

    /**
     * @param service 父对象信息，不为null
     */
    ServiceHandler(IJettyService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // 服务已停止
            	service.stopForeground(true);
                // WebStatusReceiver reads this webstatus extra with a default of 0, so 0 and a
                // missing extra mean the same there.
                Intent finishedIntent = new Intent("UPDATE_UI_ACTION");
                finishedIntent.putExtra("webstatus", 0);
                service.sendBroadcast(finishedIntent);

                Log.i("IServer", "sendBroadcast(stopedd) from service to UI");

                break;
            case 0:
                // 服务已启动
                service.startForegroundNotification();

                Intent indexFinishedIntent = new Intent("UPDATE_UI_ACTION");
                indexFinishedIntent.putExtra("webstatus", 1);
                service.sendBroadcast(indexFinishedIntent);

                Log.i("IServer", "sendBroadcast(stated),now=" + System.currentTimeMillis());

                break;
        }
    }
}
