/*
 * Runs an embedded Jetty HTTP server inside an Android service. `onStartCommand` sets fixed
 * settings, takes a partial wake lock and starts a `StartJettyThread` with this service and
 * `serviceHandler`. `startJetty` builds the server, connector, handlers and deployers in that
 * order and starts it. It then stores a new four-digit access password in default preferences when
 * none is set, and removes leftover Jetty temp folders. `onDestroy` releases the wake lock and
 * passes the stop to `StopJettyThread`, while `stopJetty` resets the stored password to "0".
 */
package cn.quavilix.phone;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.quavilix.phone.web.WebHandler;
import cn.quavilix.phone.network.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.http.HttpGenerator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.mortbay.ijetty.deployer.AndroidContextDeployer;
import org.mortbay.ijetty.deployer.AndroidWebAppDeployer;

/** Service for managing jetty server */
public class IJettyService extends Service 
{
	/** Logging */
	private static final String LOG = "IServer";

	/** Jetty Configuration Class list. */
	public static final String[] configurationClasses = {
		"org.mortbay.ijetty.webapp.AndroidWebInfConfiguration", 
		"org.eclipse.jetty.webapp.WebXmlConfiguration", 
		"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", 
		"org.eclipse.jetty.webapp.TagLibConfiguration" 
		};

	/**
	 * Static, so it is shared by all instances; it is set in `onCreate` and cleared in
	 * `stopJetty`.
	 */
	private static Resources resources;
	/**
	 * Set true after a successful `server.start()` and false after `server.stop()`.
	 */
	private static boolean running = false;
	private boolean useSsl;
	private boolean useNio;
	/**
	 * Set to 2012 in `onStartCommand` before the start thread runs; `configureConnector` binds the
	 * connector to it.
	 */
	private int port;
	private int sslPort;
	private SharedPreferences preferences;
	private PackageInfo packageInfo;
	/**
	 * Built in `configureHandlers` and given to both deployers, so `deployWebApps` must run after
	 * it or they receive null.
	 */
	private ContextHandlerCollection contextHandlers;
	private PowerManager.WakeLock wakeLock;
	private Server server;
	private final IBinder binder = new ServiceBinder(this);
	/**
	 * Given to the start and stop threads; it is built on the thread that creates the service.
	 */
	private Handler serviceHandler = new ServiceHandler(this);

	/**
	 * Generates a new access password or resets the stored one.
	 * @param preferences the preferences to use, or null for the default ones
	 * @param create_or_stop 5 resets the password to "0", any other value creates one
	 * @return the new password, or "0" if none was created
	 */
	private String resolvePassword(SharedPreferences preferences, int create_or_stop)
	{
		SharedPreferences prefs = preferences; 
		String newpwd = "0";

		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}

		if (5 != create_or_stop){
			try {
				// `nextInt(10000)` gives 0 to 9999, and adding 10000 makes a five-digit number, so
				// `substring(1)` yields exactly four digits with leading zeros kept. For example,
				// 42 becomes "10042", then "0042".
				newpwd = ("" + (10000 + new SecureRandom().nextInt(10000))).substring(1);
			} catch (StringIndexOutOfBoundsException ex) {
				newpwd = "6789";
			}
			final String oldpwd = prefs.getString("iepassword", "0");
			// The default "0" makes a missing key count as unset, so a password that is already
			// set is never overwritten here.
			if ("0".equalsIgnoreCase(oldpwd)) 
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("iepassword", newpwd);
				// `commit` writes synchronously, so later reads of the preference see the new
				// value at once.
				editor.commit();
				Log.d(LOG, "iepassword, ------------------------------newpwd set");	
			}
			else {
				newpwd = "0";
			}
			

			return newpwd;
		}
		else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("iepassword", "0");
			editor.commit();
			Log.d(LOG, "iepassword, reset_pwd=" + "0");
			
			return "0";
		}

	}

	/**
	 * Shows a start toast and makes the service foreground with an ongoing notification that opens
	 * `SpiritActivity`. `SINGLE_TOP` with `CLEAR_TOP` brings back an existing instance instead of
	 * stacking a new one. The same string resource id doubles as the notification id.
	 */
	final void startForegroundNotification()
	{
		ToastUtil.showResToast(this, R.string.jetty_service_start_int);
		Intent intent = new Intent(this, SpiritActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		CharSequence charSequence = getText(R.string.ijetty_running_content);
		Notification notification = new Notification(R.drawable.stat_notify_jetty, charSequence, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(this, getText(R.string.app_name), charSequence, pendingIntent);
		startForeground(R.string.jetty_service_start_int, notification);
	}

	private void deleteTempFiles()
	{
		File[] files = Environment.getExternalStorageDirectory().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (!file.isFile()) {
				if (file.getName().contains("jetty-0.0.0.0")) {
					try {
						FileUtils.deleteDirectory(file);
					}
					catch (IOException ex)
					{
						// A failed deletion is only logged, and the loop goes on to the next
						// entry.
						Log.e(LOG, "delAllTemFile,file=" + file);
					}

				}
			}
		}
	}

	/**
	 * Overridable factory so a subclass can supply its own `Server`.
	 */
	protected Server createServer()
	{
		return new Server();	
	}

	protected void configureConnector()
	{
		// Does nothing when no server exists, so `createServer` must come first. The NIO connector
		// uses heap buffers rather than direct ones.
		if (server != null) {
			SelectChannelConnector selectChannelConnector = new SelectChannelConnector();  
			selectChannelConnector.setUseDirectBuffers(false);
			selectChannelConnector.setPort(port);
			server.addConnector(selectChannelConnector);
			Log.i(LOG, "_useNIO _ Configured " + SelectChannelConnector.class.getName());
			Log.d(LOG, "-------------------------------web_port " + port);

		}
	}

	/**
	 * Create and configure the Handlers on the Server.
	 */
	protected void configureHandlers()
	{
		if (server != null) {
			HandlerCollection handlerCollection = new HandlerCollection();
			contextHandlers = new ContextHandlerCollection();
			// Requests reach the deployed contexts first and then `WebHandler`.
			handlerCollection.setHandlers(new org.eclipse.jetty.server.Handler[] 
			{ contextHandlers, new WebHandler() });
			server.setHandler(handlerCollection);
		}
	}

	protected void deployWebApps()throws Exception
	{
		AndroidWebAppDeployer staticDeployer = new AndroidWebAppDeployer();
		AndroidContextDeployer contextDeployer = new AndroidContextDeployer();
		// Each deployer is configured only when its folder exists under this root. If the root
		// itself is missing, nothing is deployed and only an error is logged.
		final File iproot = SplashActivity.jettyDir;
		if (iproot.exists()) {
			if (new File(iproot, "webapps").exists()) {
				// Configure the web app deployer.
				staticDeployer.setWebAppDir(SplashActivity.jettyDir + "/webapps");
				staticDeployer.setDefaultsDescriptor(SplashActivity.jettyDir + "/etc/webdefault.xml");
				staticDeployer.setContexts(contextHandlers);
				staticDeployer.setAttribute	
				("org.mortbay.ijetty.contentResolver", getContentResolver());
				staticDeployer.setAttribute("org.mortbay.ijetty.context", this);
				staticDeployer.setConfigurationClasses(configurationClasses);
				// Stops the same web app from being deployed twice.
				staticDeployer.setAllowDuplicates(false);	
			}
			if (new File(iproot, "contexts").exists()) {
				// The context deployer rescans its folder every 10 units of Jetty's scan interval,
				// so context files added later get picked up.
				contextDeployer.setScanInterval(10);
				contextDeployer.setConfigurationDir(SplashActivity.jettyDir + "/contexts");
				contextDeployer.setAttribute("org.mortbay.ijetty.contentResolver", getContentResolver());
				contextDeployer.setAttribute("org.mortbay.ijetty.context", this);
				contextDeployer.setContexts(contextHandlers);
			}
			if (server != null) {
				Log.i(LOG, "Adding context deployer: staticDeployer=" + staticDeployer);
				// Added as beans, so they start with the server. This must happen before
				// server.start.
				// A deployer is added only when its folder was there to configure it above.
				if (contextDeployer.getConfigurationDir() != null)
					server.addBean(contextDeployer);
				Log.i(LOG, "Adding webapp deployer: contextDeployer=" + contextDeployer);
				if (staticDeployer.getWebAppDir() != null)
					server.addBean(staticDeployer);	
				
			}
		} else { 
			Log.e(LOG, "Not loading any webapps - none on Server.");
			
		}

	}

	/**
	 * Configure and start Jetty server.
	 */
	protected void startJetty()throws Exception
	{
		// Lets Jetty configuration that refers to `jetty.home` resolve against the app's Jetty
		// folder.
		System.setProperty("jetty.home", SplashActivity.jettyDir.getAbsolutePath());

		// Makes the JVM prefer IPv4 addresses when binding and resolving.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		server = createServer();

		// The order matters: the connector and handlers need the server from `createServer`, and
		// the deployers need `contextHandlers` and must be added as beans before `start`.
		configureConnector();
		configureHandlers();
		deployWebApps();

	
		server.start();	
		running = true;
		// Any mode other than 5 creates a password, and only when none is stored.
		resolvePassword(preferences, 4);
		deleteTempFiles();

		// Sets the value Jetty sends in its Server response header, for example "i-jetty 1.2".
		HttpGenerator.setServerVersion("i-jetty " + packageInfo.versionName);

	}

	protected void stopJetty()throws Exception
	{
		// If `stop` throws, the fields stay set and the exception propagates after the finally
		// log.
		try {
			Log.i(this.LOG, "Jetty stopping");
			server.stop();
			Log.i(LOG, "Jetty server stopped");
			server = null;
			resources = null;
			running = false;
			// Mode 5 resets the stored password to "0", which lets the next start create a fresh
			// one.
			resolvePassword(preferences, 5);
		} finally {
			Log.i(this.LOG, "Finally stopped ");
		}

	}

	/**
	 * Called to get the {@link IBinder}.
	 * 
	 * @param intent
	 *            The intent.
	 * @return The IBinder instance.
	 * 
	 * @see android.app.Service#onBind(android.content.Intent )
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		// Kept statically, together with package info, whose `versionName` `startJetty` uses for
		// the Server header. A failed lookup is only logged.
		resources = getResources();
		try {
			int flags = 0;
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), flags);
		}
		catch (Exception ex) {
			Log.e(LOG, "Unable to determine running jetty version");
		}
	}

	@Override
	public void onDestroy()
	{
		try {
			// The wake lock is released first, so the CPU may sleep even while the server is still
			// stopping.
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}			
			if (server != null) {
				// The stop is handed to `StopJettyThread` with this service and `serviceHandler`
				// instead of running on this thread.
				final Thread thread = new StopJettyThread(this, serviceHandler);
				thread.start();
			}
			else {
				Log.i(LOG, "Jetty not running");
				ToastUtil.showResToast(this, R.string.jetty_service_destory_int);
			}

		}
		catch (Exception ex) {
			Log.e(LOG, "Error stopping jetty", ex);
			ToastUtil.showResToast(this, R.string.jetty_service_destory_exception_int);
		}
	}

	@Override
	public void onLowMemory()
	{
		Log.i(LOG, "Low on memory");
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags,int startId)
	{
		// A repeated start command restarts an existing but stopped server and shows the
		// already-running toast either way.
		if (server != null) {
			ToastUtil.showResToast(this, R.string.jetty_service_onStartCommand_already_run);
			if (!server.isStarted()) {
				try {
					server.start();
					running = true;
				}
				catch (Exception e) {
					Log.d("Jetty","server= "+ server );
				}
			}
		} else {
			try {
				preferences = PreferenceManager.getDefaultSharedPreferences(this);

				// Fixed settings replace preference values.
				port = 2012;
				useNio = true;
				useSsl = false;
				sslPort = 10000;
				Log.d("Jetty", "port = "+port);
				Log.d("Jetty", "pref use nio = "+useNio);
				Log.d("Jetty", "pref use ssl = "+useSsl);
				Log.d("Jetty","pref ssl port = "+sslPort);
				PowerManager manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running with the screen off; it is released in
				// `onDestroy`.
				wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IJetty");
				wakeLock.acquire();

				Thread thread = new StartJettyThread(this, serviceHandler);
				thread.start();
				super.onStart(intent, startId);	
			}
			catch (Exception ex) {
				Log.e(LOG, "Error starting jetty", ex);
				ToastUtil.showResToast(this, R.string.jetty_service_onstart_int);
			}
		}
		// `START_STICKY` asks Android to recreate the service after it has been killed.
		return START_STICKY;
	}
}
