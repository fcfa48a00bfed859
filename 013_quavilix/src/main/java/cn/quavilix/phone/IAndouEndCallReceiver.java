package cn.quavilix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

/**
 * Ends the active phone call whenever this broadcast is received.
 */
public class IAndouEndCallReceiver extends  BroadcastReceiver{

	public static String endCallAction = "org.ijetty.ENDCALL";
	@Override
	public void onReceive(Context context, Intent intent) {
		 Log.d("call", "----IJettyEndCallReceiver---------");
	        try {
	            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            // getITelephony is not public on TelephonyManager, so it is reached by reflection
	            // and made accessible.
	            Method getITelephonyMethod = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");
	            getITelephonyMethod.setAccessible(true);
	            ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyService);
	            iTelephony.endCall();
	            Log.d("call", "end call is OK");
	        } catch (Exception e) {
	            Log.e("call", "IJettyEndCallReceiver,e="+e);
	        }
	}

}
