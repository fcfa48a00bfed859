/*
 * Hands peer reports to MutilCastService.addPeer, reading the peer address from the "ip" string
 * and its name from "info" in the message's Bundle. Messages without an ip are dropped. Built with
 * the no-argument Handler constructor, it runs on the looper of the thread that creates it.
 */
package cn.quavilix.phone.waiter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class MutilCastHandler extends  Handler {
    final MutilCastService service;
    MutilCastHandler(MutilCastService mutilCastService) {
        super();
        service = mutilCastService;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bd = msg.getData();
        String ip = bd.getString("ip");
        String info = bd.getString("info");
        if (!TextUtils.isEmpty(ip)) {
            service.addPeer(ip, info);
        }
    }
}
