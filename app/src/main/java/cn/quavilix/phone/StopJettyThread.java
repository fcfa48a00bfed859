/*
 * Stops the web server off the UI thread, sending status code 5 to the handler before stopJetty, 2
 * after it returns and 3 if it throws.
 */
package cn.quavilix.phone;

import android.os.Handler;
import android.util.Log;

/**
 * 停止WEB 服务的线程
 *
 */
public class StopJettyThread extends Thread {
    /** 服务信息，不为null */
    final IJettyService  service;

    /** 接收状态消息的handler */
    Handler             handler;

    /**
     * 使用异步方式停止服务器
     * @param service 服务信息，不为null
     * @param handler 接收状态消息的handler
     */
    public StopJettyThread(IJettyService service, Handler handler) {
        super();
        this.service = service;
        this.handler = handler;
    }

    /**
     * 发送给main Activity，用于更新ＵＩ
     * @param status 发送给main Activity，用于更新ＵＩ
     */
    public void sendStatus(int status) {
        handler.sendEmptyMessage(status);
    }

    @Override
    public void run() {
        try {
            sendStatus(5);
            service.stopJetty();
            Log.i("IServer", "@@@---Andou-web-server stoped");
            // Code 2 goes out only after stopJetty returns, so its receiver can treat the server
            // as stopped; ServiceHandler acts on this code.
            sendStatus(2);
        }
        catch (Exception e) {
            sendStatus(3);
            Log.e("IServer", "Error stopping jetty", e);

        }
    }
}
