package cn.quavilix.messenger.model;

/** An installed app as the app picker lists it. */
public class AppInfo {
	public String packageName;
	public String label;
	/** The app's APK. */
	public String sourceDir;
	/** The APK's size, as text. */
	public String size;
	/** "external" or "internal". */
	public String installLocation;
	public boolean checked;
}
