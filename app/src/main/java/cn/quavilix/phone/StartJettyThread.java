/*
 * Starts the web server off the UI thread and reports each phase to a Handler as an empty message
 * whose what field is a status code. It sends 4 before starting, 0 once startJetty returns and 1
 * if it throws. A failure is also sent as an error report to the analytics library and logged.
 */
package cn.quavilix.phone;

import android.os.Handler;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * 利用异步方式启动WEB服务的线程
 *
 */
public class StartJettyThread extends Thread {
    /** 服务信息，不为null */
    final IJettyService  service;

    /** 接收状态消息的handler */
    Handler             handler;

    /**
     * @param service 服务信息，不为null
     * @param handler 接收状态消息的handler
     */
    public StartJettyThread(IJettyService service, Handler handler) {
        super();
        this.service = service;
        this.handler = handler;
    }

    /**
     * 发送main Activity更新UI的消息
     * @param status 要发送到ＵＩ的ｓｔａｔｕｓ
     */
    public void sendStatus(int status) {
        // handler must be non-null; the call only queues a message, which the handler's thread
        // processes later.
        handler.sendEmptyMessage(status);
    }

    @Override
    public void run() {
        try {
            Log.i("IServer", "@@@---Andou-web-server is starting...");

            sendStatus(4);
            service.startJetty();
            sendStatus(0);
            Log.i("IServer", "@@@---Andou-web-server started");

        }
        catch (Exception e) {
            sendStatus(1);
            MobclickAgent.reportError(service, "手动异常:服务启动失败!+" + e);
            Log.e("IServer", "Error starting jetty", e);
        }
    }
}
