/*
 * Shows toasts with a custom layout. Each call inflates R.layout.toast_message, puts the message
 * into its toast_textview and shows a new Toast with that view. Resource-id messages last
 * LENGTH_LONG; string messages last LENGTH_SHORT unless showTextToastFor is given another
 * duration.
 */
package cn.quavilix.phone.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavilix.phone.R;

public class ToastUtil {
    public static void showResToast(Context context, int resId) {
        showResToastFor(context, resId, Toast.LENGTH_LONG);
    }

    private static void showResToastFor(Context context, int resId, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the view is handed to the Toast, not added to a view
        // hierarchy.
        View view = inflater.inflate(R.layout.toast_message, null);
        // Relies on the layout containing a TextView with this id; without one, textView is null
        // and setText throws.
        TextView textView = (TextView) view.findViewById(R.id.toast_textview);
        textView.setText(resId);

        Toast t = new Toast(context);
        t.setDuration(duration);
        t.setView(view);
        t.show();
    }

    public static void showTextToast(Context context, String content) {
        showTextToastFor(context, content, Toast.LENGTH_SHORT);
    }

    public static void showTextToastFor(Context context, String content, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_message, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_textview);
        textView.setText(content);

        Toast t = new Toast(context);
        t.setDuration(duration);
        t.setView(view);
        t.show();
    }

}
