/*
 * Drives the splash screen from progress messages: arg1 sets the progress bar and picks a stage
 * text by range. At 100 or more it opens SpiritActivity and finishes the splash, unless
 * exitRequested is set.
 */
package cn.quavilix.phone;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 *  显示相应消息的控制类
 *  
 */
final class SplashHandler extends Handler {
    /** 父对象，不为null */
    final SplashActivity activity;
    
    /**
     * 显示相应消息的控制类
     * @param activity 父对象，不为null
     */
    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        int i = msg.arg1;
        activity.progressBar.setProgress(i);
        // Ranges are checked in order, so 35 shows InitRes, 45 InitUI and 80 InitDone; values from
        // 81 up keep the previous text.
        if (i <= 40) {
            activity.messageView.setText(R.string.InitRes);
        } else if (i <= 50) {
            activity.messageView.setText(R.string.InitUI);
        } else if (i <= 60) {
            activity.messageView.setText(R.string.InitDest);
        } else if (i <= 70) {
            activity.messageView.setText(R.string.InitServices);
        } else if (i <= 80) {
            activity.messageView.setText(R.string.InitDone);
        }
        // 当进度达到100且未请求退出时，程序转入主页面
        if (i >= 100) {
            // With exitRequested set, reaching 100 does nothing and the splash stays on screen.
            if (!activity.exitRequested) {
                activity.messageView.setText("  ");
                Intent intent = new Intent(activity, SpiritActivity.class);
                if (intent != null) {
                    activity.startActivity(intent);
                }
                // Finishing removes the splash from the back stack, so Back from SpiritActivity
                // does not return to it.
                activity.finish();
            }
        }
    }
}
