package org.mortbay.fileop;

/**
 * Paths shared by the app and its web apps.
 */
public class DouMiaoUtil {
	/** The Jetty home: etc/, webapps/ and contexts/ live under it, in the app's internal storage. */
	public static final String __JETTY_DIR_STRING = "/data/data/cn.quavilix.phone/files/home";
}
