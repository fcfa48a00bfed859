/*
 * Hangs up the current call through the system telecom service when a broadcast arrives, logging
 * success or the caught failure.
 */
package cn.quavilix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.util.Log;

/**
 * Ends the active phone call whenever this broadcast is received.
 */
public class IAndouEndCallReceiver extends  BroadcastReceiver{

	/**
	 * onReceive never checks the intent's action, so any broadcast delivered here ends the call.
	 */
	public static String endCallAction = "org.ijetty.ENDCALL";
	@Override
	public void onReceive(Context context, Intent intent) {
		 Log.d("call", "----IJettyEndCallReceiver---------");
	        // Any exception from the lookup or endCall is only logged, so a failed hang-up goes
	        // unreported to the sender.
	        try {
	            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	            telecomManager.endCall();
	            Log.d("call", "end call is OK");
	        } catch (Exception e) {
	            Log.e("call", "IJettyEndCallReceiver,e="+e);
	        }
	}

}
