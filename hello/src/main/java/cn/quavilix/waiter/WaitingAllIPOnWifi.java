/*
 * Takes the list of client IP addresses in the allclientIP parameter and passes it on to UI
 * listeners as the CurrentIpList extra of a broadcast. It always replies "1". Only GET is
 * overridden here.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WaitingAllIPOnWifi extends BaseServlet {

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		Log.d("waiter", "-----------WaitingAllIPOnWifi------------------");
		String all_IP_On_AP_Group = request.getParameter("allclientIP");
		Log.d("waiter", "I am one client ,i am WaitingAllIPOnWifi , all_IP_On_AP_Group="
				+ all_IP_On_AP_Group);
		// The literal text NULL, in any case, becomes an empty list. An absent parameter stays
		// null, because equalsIgnoreCase(null) is false.
		if ("NULL".equalsIgnoreCase(all_IP_On_AP_Group)) {
			all_IP_On_AP_Group = "";
		}
		Log.i("waiter", "----refer from MultiCastService----I sent Broadcast to UI----------------------->"
				+ "iplist=" + all_IP_On_AP_Group);
		// The action string must match the one registered by the UI receivers for them to get
		// CurrentIpList.
		Intent intentSend = new Intent("cn.quavilix2.action.RECEIVE_FRIENDS_INFO");
		intentSend.putExtra("CurrentIpList", all_IP_On_AP_Group);
		context.sendBroadcast(intentSend);// 发送广播告诉UI监听者
		out.print("1");
		out.flush();
		out.close();
	}
}
