package cn.quavilix.waiter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FtpAddress extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter output_result = response.getWriter();

		// The preference is stored as a string, so it goes into the URL exactly as saved.
		final String ftpport = PreferenceManager.getDefaultSharedPreferences(
				context).getString("ftpport", "2323");

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			final int ipAddress = wifiInfo.getIpAddress();
			final String ftpaddress = Formatter.formatIpAddress(ipAddress);

			Log.d("FTP---wifi-----FTP ip address", "ip address==" + ipAddress
					+ ",format later=" + ftpaddress);

			if (TextUtils.isEmpty(ftpaddress)) {
				output_result.println("不支持USB模式");
			} else {
				output_result.println("ftp://" + ftpaddress + ":" + ftpport
						+ "/");
			}

		} else {
			// Wi-Fi is off, so the address may come from any interface, such as mobile data.
			final String ftpaddress = getLocalIpAddress();
			Log.d("FTP----mobile----FTP ip address", "ip address===" + ftpaddress);

			if (TextUtils.isEmpty(ftpaddress)) {
				output_result.println("#");
			} else {
				output_result.println("ftp://" + ftpaddress + ":" + ftpport
						+ "/");
			}
		}
	}

	/**
	 * Returns the first non-loopback address in interface enumeration order, which can be IPv6 as
	 * well as IPv4 since addresses aren't filtered by family; returns null when none is found or
	 * when listing interfaces throws SocketException.
	 */
	private static String getLocalIpAddress() {
		try {
			for (final Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				final NetworkInterface intf = en.nextElement();
				for (final Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					final InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
			return null;
		} catch (final SocketException e) {
			Log.e("IP SocketException ", e.toString());
		}
		return null;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
