/*
 * Runs an FTP server on a background thread owned by the service. onStart starts run() once, and
 * run checks the chroot directory and opens a listen socket on a time-derived port, publishing
 * that port in the "ftpport" preference. It then takes wifi and wake locks and polls every second,
 * restarting a WifiListenerThread on the socket if it dies, until stopRequested is set. onDestroy
 * sets the flag, closes the socket and joins the thread, after which run ends registered sessions
 * and releases the locks.
 */
package cn.quavilix.phone.swiftp;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：ftp服务，端口在运行时动态产生，取当前时间毫秒数从第10位起的数字
 * 
 * 
 */
public class FTPServerService extends Service implements Runnable {

	/**
	 * Static, so it outlives a single service instance; while non-null, onStart refuses to start a
	 * second server.
	 */
	protected static Thread serverThread = null;
	protected boolean stopRequested = false;
	protected ServerSocket listenSocket;

	protected static FtpLogger staticLogger = new FtpLogger(
			FTPServerService.class.getName());

	protected FtpLogger logger = new FtpLogger(getClass().getName());
	protected static boolean acceptWifi = false;
	protected static boolean ftpsEnabled = false;

	PowerManager.WakeLock wakeLock;
	protected static WifiManager.WifiLock wifiLock = null;
	protected static boolean keepScreenOn = false;

	protected static List recentClientLog = new ArrayList();
	/**
	 * A rolling log trimmed by addLogEntry to FtpSettings.getLogMaxLines() entries.
	 */
	protected static List logMessages = new ArrayList();

	protected static int defaultPort = FtpSettings.getPortNumber();

	private WifiListenerThread wifiListener = null;
	private List sessionThreads = new ArrayList();

	NotificationManager notificationManager = null;

	// -----------------------------------------------------------------------
	// --------------------------- STATIC METHODS ----------------------------
	// -----------------------------------------------------------------------
	public static void logNotice(boolean alsoPost, String msg) {
	}

	public static void addLogEntry(int level, String msg) {
		logMessages.add(msg);
		int logMaxLines = FtpSettings.getLogMaxLines();
		// Drops the oldest entries first. Example: with a maximum of 3 and 3 stored, adding a
		// fourth removes the first.
		while (logMessages.size() > logMaxLines) {
			logMessages.remove(0);
		}
	}

	private boolean loadSettings() {
		Log.d("IServer", "-@-Loading settings");
		// These values are fixed here rather than read from preferences, so acceptWifi is always
		// true and keepScreenOn false once settings load.
		ftpsEnabled = false;
		acceptWifi = true;
		keepScreenOn = false;
		String ftpChrootDir = FtpSettings.chrootDir;
		File ftpChrootDirFile = new File(ftpChrootDir);
		// A missing or non-directory chroot makes run() stop the service before any socket is
		// opened.
		if (!ftpChrootDirFile.isDirectory()) {
			Log.d("IServer", "-@-Chroot dir is invalid");
			return false;
		} else {
			FtpContextUtils.setChrootDir(ftpChrootDirFile);
			FtpContextUtils.setUsername("1");
			Log.d("IServer", "-@-Using Ftp-chrootDir:" + ftpChrootDir);
			Log.d("IServer", "-@-Using Ftp-username:" + "1");
		}
		return true;
	}

	/**
	 * Terminate the various session threads.
	 */
	private void terminateSessions() {
		logger.info("Terminating " + sessionThreads.size() + " session thread(s)");
		// Uses the same lock as registerSession, so no session is added while the list is being
		// ended.
		synchronized (this) {
			for (SessionThread sessionThread : (List<SessionThread>) sessionThreads) {
				if (sessionThread != null) {
					sessionThread.quit();
					sessionThread.closeSocket();
				}
			}
		}
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			// lazy loading: first call, create wakeLock via PowerManager.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// keepScreenOn is false after loadSettings, so the partial lock, which keeps only the
			// CPU awake, is the one normally created.
			if (keepScreenOn) {
				wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
						"SwiFTP");
			} else {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"SwiFTP");
			}
			// Not reference counted, so repeated acquire calls are undone by a single release.
			wakeLock.setReferenceCounted(false);
		}
		logger.info("Acquiring wake lock");
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			// Nulling it makes the next acquire build a fresh lock and makes a second release call
			// do nothing.
			wakeLock = null;
		}
	}

	private void acquireWifiLock() {
		logger.info("Taking wifi lock");
		if (wifiLock == null) {
			// lazy loading
			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
			wifiLock = wm.createWifiLock("SwiFTP");
			wifiLock.setReferenceCounted(false);
		}
		wifiLock.acquire();
	}

	private void releaseWifiLock() {
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
	}

	/**
	 * Must run before acquireWifiLock and before any WifiListenerThread, which is handed the
	 * socket opened here.
	 */
	void openListenSocket() throws IOException {
		// Open the listen socket and be sure to allow reusing a local port
		// that is still held by the OS after we've closed it.
		int port = 0;
		try {
			long time = System.currentTimeMillis();
			String se = "" + time;
			// Characters from index 9 on of the millisecond count are used. For a 13-digit count
			// that is the last four digits, 0 to 9999. Example: a count ending in 0500 gives 500,
			// raised to 1524 below.
			port = Integer.parseInt(se.substring(9));
			// The last four digits of the time; ports below 1024 are the system's.
			if (port < 1024)
				port += 1024;
			Log.d("IServer", "@@@-ftp-service-started!!!curPort = " + port);
		} catch (NumberFormatException e) {
			port = 3232;
			Log.d("IServer", "@@@-ftp-service-started!!!port =" + 2323
					+ ", e= " + e);
		} catch (StringIndexOutOfBoundsException e) {
			port = 2323;
			Log.d("IServer", "@@@-ftp-service-started!!!port =" + 2323
					+ ", e= " + e);
		}

		listenSocket = new ServerSocket();
		// Reuse has to be set before bind to take effect.
		listenSocket.setReuseAddress(true);
		listenSocket.bind(new InetSocketAddress(port));
		Log.e("IServer",
				"@@-ftp-service-server-bind-port OK , -----------------------------ftp-port="
						+ port);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		// Stores the chosen port so other code can read where the server is listening; commit
		// writes it synchronously.
		editor.putString("ftpport", String.valueOf(port));
		editor.commit();

	}

	/**
	 * Registers a session thread so it can be stopped later; finished
	 * sessions are cleaned up first.
	 */
	public void registerSession(SessionThread sessionThread) {
		synchronized (this) {
			// Dead threads are gathered first and removed after the loop, because removing from a
			// list while iterating it with for-each throws ConcurrentModificationException. A
			// thread whose join is interrupted stays listed and is retried on the next
			// registration.
			List toRemove = new ArrayList();
			for (SessionThread thread : (List<SessionThread>) sessionThreads) {
				if (!thread.isAlive()) {
					logger.log(3,
							"Cleaning up finished session...");
					try {
						thread.join();
						logger.log(3, "Thread joined");
						toRemove.add(thread);
						thread.closeSocket();
					} catch (InterruptedException e) {
						logger.log(3, "Interrupted while joining");
					}
				}
			}
			for (SessionThread removeThread : (List<SessionThread>) toRemove) {
				sessionThreads.remove(removeThread);
			}
			sessionThreads.add(sessionThread);
		}
		logger.info("Registered session thread");
	}

	/**
	 * Stops this service and releases the wifi and wake locks.
	 */
	public void stopServer() {
		Context context = getApplicationContext();
		Intent serverService = new Intent(context, FTPServerService.class);
		// Called from the server thread on startup failure. Stopping the service leads to
		// onDestroy, whose join finishes because run returns right after this call.
		context.stopService(serverService);
		releaseWifiLock();
		releaseWakeLock();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is only driven by start and stop
		// calls.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("IServer", "Andou-SwiFTP server created");

		// Give FtpContextUtils the application context if it has none yet.
		if (FtpContextUtils.getContext() == null) {
			Context context = getApplicationContext();
			if (context != null) {
				FtpContextUtils.setContext(context);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.d("IServer", "@-ftp-service-stopping!");
		// Read by the loop in run(), which checks it about once a second, so the join below can
		// wait up to one sleep period.
		stopRequested = true;
		try {
			// Close the listen socket, if it is currently open.
			if (listenSocket != null) {
				listenSocket.close();
				listenSocket = null;
				Log.i("IServer", "@@-ftp-service-listenSocket-closed");
			}
			// Wait for the server thread to finish once the listen socket is
			// closed.
			if (serverThread != null) {
				try {
					serverThread.join();
					Log.i("IServer", "@@-ftp-service-serverThread-join()ed");
					serverThread = null;
				} catch (InterruptedException e) {
					Log.e("IServer", "InterruptedException,e=" + e);
					e.printStackTrace();
				}
			}
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
				Log.i("IServer", "@@-ftp-service-wakeLock-released");
			}
			// The block above already nulls wakeLock, so this call finds nothing left to release.
			releaseWakeLock();
			releaseWifiLock();
			Log.d("IServer", "@@@-ftp-service stopped!!!");
		} catch (IOException e) {
			Log.e("IServer", "@@@-ftp-service IOException,e =" + e);
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("IServer", "@-ftp-service-starting!");
		// Cleared before the check, so a stop flag left from an earlier shutdown cannot end a
		// newly started loop.
		stopRequested = false;
		// Only onDestroy, on this same main thread, clears serverThread, so waiting here could not
		// see it end: a start while the server runs leaves it running, at once.
		if (serverThread != null) {
			Log.d("IServer", "Won't start, server thread already exists");
			return;
		}
		serverThread = new Thread(this);
		serverThread.start();
		Log.d("IServer", "@@@-ftp-service-started!!!");
	}

	/**
	 * 说明：ftp服务的主线程，一直在这里面跑 在这里面启动监听socket,地址，然后响应 请求
	 */
	@Override
	public void run() {

		if (!loadSettings()) {
			Log.i("IServer", "-@-here is loadSettings()");
			stopServer();
			return;
		}

		Log.i("IServer", "-@-acceptWifi=" + acceptWifi);
		// acceptWifi is set true by loadSettings, so the socket and wifi lock are taken whenever
		// settings load.
		if (acceptWifi) {
			try {
				openListenSocket();

			} catch (IOException e) {
				Log.e("IServer",
						"ftp-Error opening port, check your network connection.");
				stopServer();
				return;
			}
			acquireWifiLock();
		}
		acquireWakeLock();

		// Main listening loop
		while (true) {
			if (stopRequested) {
				break;
			}
			if (acceptWifi) {
				// A listener whose thread has ended is joined and discarded, then a new one is
				// started on the same listen socket.
				if (wifiListener != null) {
					// Check if an existing wifiListener died.
					if (!wifiListener.isAlive()) {
						logger.log(3,
								"Joining crashed wifiListener thread");
						try {
							wifiListener.join();
						} catch (InterruptedException e) {
						}
						wifiListener = null;
					}
				}
				if (wifiListener == null) {
					// Either our wifi listener hasn't been created yet,
					// or has crashed, so create it
					wifiListener = new WifiListenerThread(listenSocket, this);
					wifiListener.start();
				}
			}

			try {
				// The one-second sleep is the polling interval for both the stop flag and listener
				// restarts.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.log(3, "Thread interrupted");
			}

		}

		// Shutdown order: end sessions, stop the listener, reset the flag so a later start loops
		// again, then release both locks.
		terminateSessions();

		if (wifiListener != null) {
			wifiListener.stopListening();
			wifiListener = null;
		}

		stopRequested = false;

		Log.i("IServer", "Exiting cleanly, returning from run()");
		releaseWakeLock();
		releaseWifiLock();
	}
}
