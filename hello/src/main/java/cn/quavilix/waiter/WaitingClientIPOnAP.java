/*
 * Keeps a shared set of client IPs reported to this access point. On each report it rebuilds a
 * comma list with this device's own address first, broadcasts the list to the UI, and starts an
 * IpListSender for every client. clientIps and ipListText are static, so all instances and
 * requests share them.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WaitingClientIPOnAP extends BaseServlet {

	/**
	 * Because this is a HashSet, the clients in the list do not keep the order they reported in,
	 * and a repeated online report adds nothing.
	 */
	private static Set clientIps = new HashSet();
	public static String ipListText = "";

	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = response.getWriter();
		Log.d("waiter",
				"-----------WaitingClientIPOnAP------------------"
						+ System.currentTimeMillis());

		String Client_IP = request.getParameter("clientIP");
		String status = request.getParameter("status");

		Log.d("waiter", "some is change , client_IP=" + Client_IP + ",status="
				+ status);
		if ("AP".equalsIgnoreCase(Client_IP) && "offline".endsWith(status)) {
			// 说明是AP断开了，则清空所有子设备ip
			clientIps.clear();
			writer.print("1");
			writer.flush();
			writer.close();
			return;
		}

		// These are reversed substring tests. A status counts as online if "online" contains it,
		// so "on" or "" qualify, and as offline if "offline" ends with it. A missing status throws
		// NullPointerException before any reply is written.
		if ("online".contains(status)) {
			clientIps.add(Client_IP);
		} else if ("offline".endsWith(status)) {
			clientIps.remove(Client_IP);
		}

		// The own address leads the list; when no interface address qualifies, the literal "xxx"
		// leads instead.
		String myIP = getLocalIp();
		StringBuffer iplist = new StringBuffer(myIP);
		Iterator iter = clientIps.iterator();
		while (iter.hasNext()) {
			iplist.append("," + iter.next());
		}

		ipListText = iplist.toString();
		Log.d("waiter", "iplist=" + ipListText);

		Log.i("waiter","-------I sent Broadcast to UI------------>iplist="+ipListText);
		Intent intent=new Intent("cn.quavilix2.action.RECEIVE_FRIENDS_INFO");
		intent.putExtra("CurrentIpList", ipListText);
		context.sendBroadcast(intent);
		Log.d("waiter", "OneClient is ready ...");
		int i = 0;
		Iterator it = clientIps.iterator();
		while (it.hasNext()) {
			String ip = (String) it.next();
			Log.d("waiter", "i=" + i + ",ip=" + ip);
			try {
				// Each client gets its own sender thread. A RuntimeException while creating or
				// starting one is logged, and the remaining clients are still tried.
				IpListSender sender = new IpListSender(this, ip);
				sender.start();
			} catch (RuntimeException e) {
				Log.e("waiter", "OneClient Thread Exception ,e=" + e);
			}
			i++;
		}

		writer.print("1");
		writer.flush();
		writer.close();
	}

	// 返回第一个非本地、非回环且以".1"结尾的地址
	private String getLocalIp() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					Log.i("waiter", "getLocalIp,111="
							+ inetAddress.getHostAddress());
					if ((inetAddress.isAnyLocalAddress()
							|| inetAddress.isLinkLocalAddress() || inetAddress
							.isLoopbackAddress())
							|| !inetAddress.getHostAddress().endsWith(".1")) {
						continue;
					}
					Log.i("waiter", "getLocalIp,222");
					return inetAddress.getHostAddress();
				}
			}
		} catch (SocketException ex) {
			Log.e("IP SocketException ", ex.toString());
		}
		// Reached when no address qualifies or when listing the interfaces throws SocketException.
		return "xxx";

	}
}
