package org.mortbay.ijetty.log;

import org.eclipse.jetty.util.log.Logger;

/**
 * Stand-in for i-jetty's logger, which no registry serves: Jetty's log lines go to android.util.Log.
 */
public class AndroidLog implements Logger {
	private static final String TAG = "Jetty";
	private final String name;
	private boolean debugEnabled = false;

	public AndroidLog() {
		this("org.mortbay.ijetty.log");
	}

	public AndroidLog(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private static String format(String msg, Object... args) {
		StringBuilder out = new StringBuilder();
		int start = 0;
		for (Object arg : args) {
			int at = msg == null ? -1 : msg.indexOf("{}", start);
			if (at < 0) {
				out.append(msg == null ? "" : msg.substring(start)).append(' ').append(arg);
				start = msg == null ? 0 : msg.length();
			} else {
				out.append(msg, start, at).append(arg);
				start = at + 2;
			}
		}
		if (msg != null && start < msg.length())
			out.append(msg.substring(start));
		return out.toString();
	}

	public void warn(String msg, Object... args) {
		android.util.Log.w(TAG, format(msg, args));
	}

	public void warn(Throwable thrown) {
		warn("", thrown);
	}

	public void warn(String msg, Throwable thrown) {
		android.util.Log.w(TAG, msg, thrown);
	}

	public void info(String msg, Object... args) {
		android.util.Log.i(TAG, format(msg, args));
	}

	public void info(Throwable thrown) {
		info("", thrown);
	}

	public void info(String msg, Throwable thrown) {
		android.util.Log.i(TAG, msg, thrown);
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public void debug(String msg, Object... args) {
		if (debugEnabled)
			android.util.Log.d(TAG, format(msg, args));
	}

	public void debug(Throwable thrown) {
		debug("", thrown);
	}

	public void debug(String msg, Throwable thrown) {
		if (debugEnabled)
			android.util.Log.d(TAG, msg, thrown);
	}

	public Logger getLogger(String name) {
		return new AndroidLog(name);
	}

	public void ignore(Throwable ignored) {
		debug("IGNORED", ignored);
	}
}
