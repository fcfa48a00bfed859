package cn.quavilix.messenger.util;

import android.content.Context;

import cn.quavilix.phone.network.NetworkUtil;

/**
 * This phone's spirit name, as /waiter/Name gives it: "名" and the last part of its address.
 */
public class DeviceNameUtil {
	public static String getDeviceName(Context context) {
		String ip = NetworkUtil.getLocalIp(context);
		return "名" + ip.substring(ip.lastIndexOf('.') + 1);
	}
}
