package cn.quavilix.phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

/**
 * The phone's network as the messenger sees it: joined to a Wi-Fi network, running its own
 * hotspot, or neither; and the messenger's hotspot, whose network name is HOTSPOT_PREFIX and the
 * phone's model.
 */
public class NetworkUtils {
	public static final String HOTSPOT_PREFIX = "quavilix_";

	/** 1 joined a Wi-Fi network, 2 this phone runs the hotspot, 3 neither. */
	public static int getNetworkMode(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (isHotspotEnabled(wifi))
			return 2;
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (wifi.isWifiEnabled() && network != null && network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected())
			return 1;
		return 3;
	}

	/** The device name in a messenger hotspot's network name. */
	public static String getDisplayName(String ssid) {
		return ssid.startsWith(HOTSPOT_PREFIX) ? ssid.substring(HOTSPOT_PREFIX.length()) : ssid;
	}

	/** Stops the hotspot, if it runs, and turns Wi-Fi on. */
	public static void prepareWifi(WifiManager wifi) {
		if (isHotspotEnabled(wifi))
			setHotspotEnabled(wifi, false);
		wifi.setWifiEnabled(true);
	}

	/** Turns Wi-Fi off and starts the messenger's open hotspot. */
	public static void prepareHotspot(WifiManager wifi) {
		wifi.setWifiEnabled(false);
		setHotspotEnabled(wifi, true);
	}

	private static boolean isHotspotEnabled(WifiManager wifi) {
		try {
			return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifi);
		} catch (Exception e) {
			return false;
		}
	}

	/** The platform's hidden setWifiApEnabled, as the phones of the app's era offer it. */
	private static void setHotspotEnabled(WifiManager wifi, boolean enabled) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = HOTSPOT_PREFIX + Build.MODEL;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		try {
			WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(wifi, config, enabled);
		} catch (Exception e) {
			Log.e("NetworkUtils", "hotspot, e=" + e);
		}
	}
}
