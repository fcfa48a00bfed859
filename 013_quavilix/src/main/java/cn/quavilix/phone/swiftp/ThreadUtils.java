package cn.quavilix.phone.swiftp;

/** Thread helpers of the FTP server. */
public class ThreadUtils {
	public static void sleepIgnoringInterrupt(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
