/*
 * Answers GET requests with a short HTML body naming this device: the last octet of the local IPv4
 * address the request arrived on, then the telephony device ID read through the inherited Android
 * context.
 */
package cn.quavilix.waiter;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Name extends BaseServlet {

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		String ip = request.getLocalAddr();
		String name = "TODO";
		Log.i("waiter", "Name.ip="+ip);
		String[] ips= ip.split("\\.");
		if(ips!=null&&ips.length==4){
			name = ips[3];
		}
		TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeId = telephonyManager.getDeviceId();
		out.print("名"+name+","+imeId);
		out.flush();
		out.close();
	}
}
