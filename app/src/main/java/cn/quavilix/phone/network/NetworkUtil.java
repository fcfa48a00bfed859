/*
 * Finds this device's address and tells whether Wi-Fi is the active network. getLocalIp first asks
 * WifiManager for the Wi-Fi address. When that reports 0, it falls back to scanning every network
 * interface through getIpFromInterfaces, which uses isUnusableAddress to skip wildcard, link-local
 * and loopback addresses. Failures are logged and come back as an empty string rather than an
 * exception.
 */
package cn.quavilix.phone.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

	public static String getLocalIp(Context c) {
		String ipString = "";
		try {
			WifiManager wifiManager = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiinfo.getIpAddress();

			// A Wi-Fi address of 0 means Wi-Fi has no address, for example when it is not
			// connected, so the interfaces are searched instead.
			if (ipAddress == 0) {
				ipString = getIpFromInterfaces(c);
			} else {
				int i1 = ipAddress & 0xff;
				int i2 = 0xFF & ipAddress >> 8;
				int i3 = 0xFF & ipAddress >> 16;
				int i4 = 0xFF & ipAddress >> 24;
				ipString = i1 + "." + i2 + "." + i3 + "." + i4;// 192.168.1.1
			}
		} catch (RuntimeException ex) {
			// Only RuntimeException is caught, such as a null WifiManager or connection info; the
			// empty default is then returned.
			Log.e("WifiAboutUtil", "IP SocketException (getLocalIPAddress) " + ex.toString());
		}

		return ipString;
	}

	private static boolean isUnusableAddress(InetAddress address, Context context) {
		if (address.isAnyLocalAddress()// 到所有IP
				|| address.isLinkLocalAddress()// 本地ip
				|| address.isLoopbackAddress()// 127.0.0.1
		)
			return true;

		return false;
	}

	/**
	 * Returns 1 when Wi-Fi is the active network and 2 in every other case, including when there
	 * is no network at all.
	 */
	public static int getNetworkType(Context context) {
		if (isWifiConnected(context)) {
			return 1;// Type.WIFI
		} else {
			return 2;
		}
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;// 在WiFi上
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return false;// 在移动网络上
		} else {
			return false;
		}
	}

	private static String getIpFromInterfaces(Context context) {
		try {
			// Returns the first address that passes the filter, in enumeration order. This may be
			// an IPv6 string, because only wildcard, link-local and loopback addresses are
			// skipped.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				for (Enumeration<InetAddress> enumIpAddr = en.nextElement()
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!isUnusableAddress(inetAddress, context))
						return inetAddress.getHostAddress();
				}
			}

		} catch (SocketException ex) {
			Log.e("IP SocketException ", ex.toString());
		}

		return "";
	}
}
