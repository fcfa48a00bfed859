package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.providers.BrowserProvider;
import stubs.providers.CallLogProvider;
import stubs.providers.ContactsProvider;
import stubs.providers.IccProvider;
import stubs.providers.MediaProvider;
import stubs.providers.SmsProvider;
import stubs.web.OutsideWeb;

/**
 * The phone, as far as the app needs one: it plays the system's part under Robolectric, with the
 * system's providers, browser, settings, home screen and camera, and the outside web services (and
 * ShadowBrowser, ShadowPhoneInstrumentation, ShadowPhoneContext and ShadowPhoneSms, which run with it). It starts
 * and stops the activities and services that the app asks for, keeps the main looper running in
 * step with real time, and reports the machine's network as the phone's Wi-Fi.
 */
public class Device {
	/** Activities of other apps that a phone has: Wi-Fi settings and the home screen. */
	private static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.WifiSettings");
	private static final ComponentName HOME = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
	/** The phone's viewers of files: gallery, music player, text viewer and package installer. */
	private static final ComponentName GALLERY = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
	private static final ComponentName MUSIC = new ComponentName("com.android.music", "com.android.music.MediaPlaybackActivity");
	private static final ComponentName TEXT = new ComponentName("com.android.htmlviewer", "com.android.htmlviewer.HTMLViewerActivity");
	private static final ComponentName INSTALLER = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
	/** The phone's IP camera, which the app's Ipcamera servlet starts: a stand-in screen. */
	private static final ComponentName CAMERA = new ComponentName("cn.quavilix.ipcamera", "cn.quavilix.phone.camera.CameraActivity");

	/**
	 * The SD card: one for the life of this JVM, as a phone keeps its card between boots, in a
	 * folder named sdcard as on the Android the app targets.
	 */
	public static final File SDCARD = sdcard();
	/** The folder from which the outside web services answer (OutsideWeb); a run puts files there. */
	public static final File WEB = outsideWeb();

	public final Application app;
	/** The app's task: the top activity is last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** Other apps' activities shown over the app, the top one last. */
	private final List<Intent> outside = new ArrayList<>();
	private long lastStep = System.nanoTime();
	private android.graphics.Bitmap screen;
	private InetAddress wifiAddress;
	private String wifiIp;

	private Device() {
		app = RuntimeEnvironment.getApplication();
	}

	private static File outsideWeb() {
		try {
			String folder = System.getProperty("outside.web");
			File dir = folder != null ? new File(folder) : Files.createTempDirectory("outside-web").toFile();
			dir.mkdirs();
			OutsideWeb.start(dir);
			return dir;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static File sdcard() {
		try {
			File dir = new File(Files.createTempDirectory("phone").toFile(), "sdcard");
			dir.mkdir();
			return dir;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Powers the phone on: storage mounted, network up, the launcher activity started. */
	public static Device boot() {
		Device device = new Device();
		device.setUp();
		device.launch();
		return device;
	}

	private void setUp() {
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).checkActivities(true);
		addOutsideActivity(SETTINGS, Settings.ACTION_WIFI_SETTINGS, null);
		addOutsideActivity(HOME, Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
		addOutsideActivity(CAMERA, "cn.quavilix.ipcamera.START", null);
		addViewer(GALLERY, "image/*", "video/*");
		addViewer(MUSIC, "audio/*");
		addViewer(TEXT, "text/*");
		addViewer(INSTALLER, "application/vnd.android.package-archive");
		addPackageHandler(INSTALLER, Intent.ACTION_DELETE);
		addPackageHandler(SETTINGS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		PackageInfo browser = new PackageInfo();
		browser.packageName = "com.android.browser";
		shadowOf(app.getPackageManager()).installPackage(browser);
		for (String system : new String[] { "com.android.browser", SETTINGS.getPackageName(), HOME.getPackageName(), CAMERA.getPackageName(),
				GALLERY.getPackageName(), MUSIC.getPackageName(), TEXT.getPackageName(), INSTALLER.getPackageName() })
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(system).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		grantPermissions();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		registerStorage(SDCARD);
		registerStorage(Environment.getDataDirectory());
		setUpNetwork();
		setUpProviders();
	}

	/** The system's content providers, and the media scanner that fills the media provider. */
	private void setUpProviders() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		Robolectric.setupContentProvider(BrowserProvider.class, "browser");
		Robolectric.setupContentProvider(IccProvider.class, "icc");
		IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.addDataScheme("file");
		app.registerReceiver(new MediaProvider.Scanner(), scan);
	}

	/** Copies a file or folder onto the SD card ("/sdcard/..."), where the media scanner finds it. */
	public File push(File local, String sdcardPath) throws java.io.IOException {
		File target = new File(SDCARD, sdcardPath.replaceFirst("^/sdcard/?", ""));
		List<Path> sources;
		try (java.util.stream.Stream<Path> walk = Files.walk(local.toPath())) {
			sources = walk.filter(Files::isRegularFile).collect(java.util.stream.Collectors.toList());
		}
		for (Path source : sources) {
			File copy = local.isDirectory() ? new File(target, local.toPath().relativize(source).toString()) : target;
			copy.getParentFile().mkdirs();
			Files.copy(source, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(copy)));
		}
		settle();
		return target;
	}

	private void addOutsideActivity(ComponentName component, String action, String category) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (category != null)
			filter.addCategory(category);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** An activity that takes an action on an app, named by a package: Uri. */
	private void addPackageHandler(ComponentName component, String action) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("package");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private void addViewer(ComponentName component, String... types) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataScheme("content");
		try {
			for (String type : types)
				filter.addDataType(type);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalArgumentException(e);
		}
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * Installs another app from its APK (a placeholder file when none is given), on the SD card or
	 * in the phone's memory.
	 */
	public void install(String packageName, File apk, boolean onSdcard) throws java.io.IOException {
		if (apk == null) {
			apk = new File(SDCARD.getParentFile(), "app/" + packageName + ".apk");
			apk.getParentFile().mkdirs();
			Files.write(apk.toPath(), packageName.getBytes("UTF-8"));
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		if (onSdcard)
			info.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Install-time permissions: those that the manifest asks for are granted. */
	private void grantPermissions() {
		try {
			String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (asked != null)
				shadowOf(app).grantPermissions(asked);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The size and free space of a storage, as this machine's disk has them. */
	private static void registerStorage(File dir) {
		dir.mkdirs();
		int block = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(dir, (int) Math.min(Integer.MAX_VALUE, dir.getTotalSpace() / block),
				(int) Math.min(Integer.MAX_VALUE, dir.getFreeSpace() / block), (int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / block));
	}

	/**
	 * The phone is on Wi-Fi when this machine has an IPv4 address besides loopback (the private
	 * network of the run); otherwise it is on a mobile network.
	 */
	private void setUpNetwork() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress a : Collections.list(nif.getInetAddresses()))
					if (a instanceof Inet4Address && !a.isLoopbackAddress() && wifiAddress == null)
						wifiAddress = a;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		applyWifi(true);
	}

	/** The phone joined to the private network's Wi-Fi, or on its mobile network. */
	private NetworkInfo applyWifi(boolean on) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiIp = on && wifiAddress != null ? wifiAddress.getHostAddress() : null;
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (wifiIp != null)
			shadowOf(info).setInetAddress(wifiAddress);
		shadowOf(wifi).setConnectionInfo(info);
		// The Wi-Fi network's gateway: there is no other host, so the phone's own address.
		android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
		if (wifiIp != null)
			dhcp.gateway = dhcp.ipAddress = info.getIpAddress();
		shadowOf(wifi).setDhcpInfo(dhcp);
		wifi.setWifiEnabled(wifiIp != null);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifiIp != null ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		return wifiIp != null ? connectivity.getActiveNetworkInfo() : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
	}

	/** Turns the phone's Wi-Fi on or off, and tells the apps as the system does. */
	public void wifi(boolean on) {
		NetworkInfo network = applyWifi(on);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				wifiIp != null ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
	}

	/** The phone's Wi-Fi address, or null on a mobile network. */
	public String wifiIp() {
		return wifiIp;
	}

	/** Taps the app's icon in the launcher. */
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		step();
	}

	/** The activity on top of the app's task, or null when there is none. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The other app shown over this one, or null. */
	public Intent outsideTop() {
		return outside.isEmpty() ? null : outside.get(outside.size() - 1);
	}

	/** The dialogs now showing, the newest last. */
	public List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				shown.add(dialog);
		return shown;
	}

	/** Activities that the app asked to start since the last call, those that none took included. */
	public List<Intent> takeStartedActivities() {
		synchronized (ShadowPhoneInstrumentation.asked) {
			List<Intent> taken = new ArrayList<>(ShadowPhoneInstrumentation.asked);
			ShadowPhoneInstrumentation.asked.clear();
			return taken;
		}
	}

	/** Text messages that the phone sent since the last call, as "number: text". */
	public List<String> takeSentMessages() {
		synchronized (ShadowPhoneSms.sent) {
			List<String> taken = new ArrayList<>(ShadowPhoneSms.sent);
			ShadowPhoneSms.sent.clear();
			return taken;
		}
	}

	/** Whether an activity on the phone takes the intent. */
	public boolean resolves(Intent intent) {
		return app.getPackageManager().resolveActivity(intent, 0) != null;
	}

	/** The task in front, as ActivityManager.getRunningTasks tells it. */
	private void publishTasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		Intent front = outsideTop();
		if (front != null)
			task.topActivity = app.getPackageManager().resolveActivity(front, 0).activityInfo.getComponentName();
		else if (top() != null)
			task.topActivity = top().getComponentName();
		else
			task.topActivity = HOME;
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	public boolean isRunning(Class<? extends Service> service) {
		return services.containsKey(new ComponentName(app, service));
	}

	/** Runs the main looper up to now and carries out what the app asked of the system. */
	public void step() {
		long now = System.nanoTime();
		long ms = (now - lastStep) / 1000000;
		lastStep += ms * 1000000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		for (int i = 0; i < 20 && manage(); i++)
			shadowOf(Looper.getMainLooper()).idle();
		publishTasks();
		drawScreen();
		// The app turned Wi-Fi on or off: the phone joins the network or leaves it.
		if (((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled() != (wifiIp != null) && wifiAddress != null)
			wifi(wifiIp == null);
		// A phone's looper thread sleeps through an interrupt; Robolectric's would spin on it. The
		// main looper too: an interrupt of the main thread leaves the phone running.
		Thread.interrupted();
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != Looper.getMainLooper() && looper.getThread().isInterrupted())
				new android.os.Handler(looper).post(Thread::interrupted);
	}

	/**
	 * The phone's screen: the app's window in front is drawn when it changed, which also moves its
	 * views' scroll animations on, as a phone's drawing does.
	 */
	private void drawScreen() {
		if (top() == null || !outside.isEmpty())
			return;
		View decor = top().getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0 || !decor.isDirty())
			return;
		if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight())
			screen = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(screen));
	}

	/** Lets the phone run for ms milliseconds of real time. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds, for at most ms milliseconds; tells whether it held. */
	public boolean runUntil(long ms, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			step();
			sleep(10);
		}
		return true;
	}

	/** Settles what a command set off on the main thread. */
	public void settle() {
		step();
		run(50);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Carries out one round of the system's work; tells whether anything changed. */
	private boolean manage() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(intent.getComponent());
			if (service != null) {
				service.destroy();
				publishServices();
			}
			changed = true;
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			startService(intent);
			changed = true;
		}
		List<Intent> asked = new ArrayList<>();
		while ((intent = shadowOf(app).getNextStartedActivity()) != null)
			asked.add(0, intent); // Robolectric hands back the latest start first
		for (Intent activity : asked) {
			startActivity(activity);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (wasTop && outside.isEmpty())
					controller.pause().stop().destroy();
				else
					controller.destroy();
				if (wasTop && !stack.isEmpty() && outside.isEmpty())
					stack.get(stack.size() - 1).restart().start().resume().visible();
				changed = true;
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		ServiceController<? extends Service> service = services.get(component);
		if (service == null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
				service = Robolectric.buildService(type, intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(component, service);
			publishServices();
		}
		service.withIntent(intent).startCommand(0, 1);
	}

	private void publishServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (ComponentName component : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = component;
			info.started = true;
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null)
			return;
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		boolean visible = outside.isEmpty();
		if (!info.activityInfo.packageName.equals(app.getPackageName())) {
			outside.add(intent);
			if (below != null && visible)
				below.pause().stop();
			return;
		}
		outside.clear();
		if (below != null && below.get().getClass().getName().equals(info.activityInfo.name)
				&& (info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
						|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
			if (visible)
				below.pause();
			else
				below.restart().start();
			below.newIntent(intent).resume();
			return;
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				&& (info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		for (int i = 0; i < stack.size() && (clearTop || info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK); i++) {
			// The one instance of a singleTask activity, or a singleTop one started with CLEAR_TOP,
			// comes to the front with the new intent; the activities above it end.
			ActivityController<? extends Activity> existing = stack.get(i);
			if (!existing.get().getClass().getName().equals(info.activityInfo.name))
				continue;
			boolean wasTop = existing == below && visible;
			while (stack.size() > i + 1) {
				ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
				if (above == below && visible)
					above.pause().stop();
				above.destroy();
			}
			if (wasTop)
				existing.pause();
			else
				existing.restart().start();
			existing.newIntent(intent).resume().visible();
			return;
		}
		if (below != null && visible)
			below.pause();
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (below != null && visible && !below.get().isFinishing())
			below.stop();
	}

	/** Presses a key: back, menu or home. Back goes to the window in front. */
	public void key(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		} else if (!outside.isEmpty() && keyCode == KeyEvent.KEYCODE_BACK) {
			outside.remove(outside.size() - 1);
			if (outside.isEmpty() && !stack.isEmpty())
				stack.get(stack.size() - 1).restart().start().resume().visible();
		} else {
			press(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			step();
			press(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
		settle();
	}

	private void press(KeyEvent event) {
		List<Dialog> shown = dialogs();
		if (!shown.isEmpty())
			shown.get(shown.size() - 1).dispatchKeyEvent(event);
		else if (top() != null)
			top().dispatchKeyEvent(event);
	}

	/** The window in front: the newest dialog's, or the top activity's. */
	public View frontView() {
		List<Dialog> shown = dialogs();
		if (!shown.isEmpty())
			return shown.get(shown.size() - 1).getWindow().getDecorView();
		return top() == null ? null : top().getWindow().getDecorView();
	}

	/** Finds a view by id name, in the window in front first, then in the top activity. */
	public View find(String idName) {
		for (String pkg : new String[] { app.getPackageName(), "android" }) {
			int id = app.getResources().getIdentifier(idName, "id", pkg);
			if (id == 0)
				continue;
			View front = frontView();
			View view = front == null ? null : front.findViewById(id);
			if (view == null && top() != null)
				view = top().findViewById(id);
			if (view != null)
				return view;
		}
		return null;
	}

	/** Stops the app's services, as the system does when the phone shuts down. */
	public void shutdown() {
		for (ComponentName component : new ArrayList<>(services.keySet()))
			app.stopService(new Intent().setComponent(component));
		settle();
	}
}
