/*
 * On the broadcast it restarts the services and puts the shared main button into the starting
 * state: start text and background, not clickable, with the static stopRequested set to true.
 * WebStatusReceiver later sets the flag back to false and re-enables the button.
 */
package cn.quavilix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.quavilix.phone.network.ServiceManager;

/**
 * 收到广播后重新启动服务，并把按钮设为启动中
 */
class ServerStoppedReceiver extends BroadcastReceiver {
    /** 父对象的activity不为null */
    final SpiritActivity activity;

    ServerStoppedReceiver(SpiritActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceManager.startServices(context);

        activity.mainButton.setText(R.string.webStatus_start);
        activity.mainButton.setBackgroundResource(R.drawable.startbutton_background);
        SpiritActivity.stopRequested = true;
        activity.mainButton.setClickable(false);
    }
}
