/*
 * Runs adb-like commands typed against the Robolectric device, printing one result line or "error:
 * ..." for each. Unlike adb's input commands, which take screen coordinates or type into the
 * focused view, tap, swipe and type here name a view by its resource id. Swipe also moves only
 * sideways, by dx from the view's middle.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The typed commands of the device stand-in, modelled on adb. Each prints a short result line.
 */
public class Commands {
	private final Device device;
	private final PrintStream out;
	private int broadcastsSeen = 0;
	private int toastsSeen = 0;
	private MenuBuilder menu;

	public Commands(Device device, PrintStream out) {
		this.device = device;
		this.out = out;
	}

	/** Runs one command line; false after quit. */
	public boolean run(String line) {
		List<String> args = split(line);
		if (args.isEmpty())
			return true;
		String command = args.remove(0);
		try {
			switch (command) {
			case "quit":
				device.shutdown();
				out.println("bye");
				return false;
			case "start":
				Intent start = intent(args).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				device.app.startActivity(start);
				device.settle();
				out.println("started " + describe(start));
				break;
			case "broadcast":
				Intent broadcast = intent(args);
				device.app.sendBroadcast(broadcast);
				device.settle();
				out.println("broadcast " + describe(broadcast));
				break;
			case "tap":
				View view = view(args.get(0));
				if (args.size() > 1) {
					// A row of a list or grid, by its position.
					AdapterView<?> list = (AdapterView<?>) view;
					int position = Integer.parseInt(args.get(1));
					out.println(list.performItemClick(list.getAdapter().getView(position, null, list), position,
							list.getItemIdAtPosition(position)) ? "tapped " + args.get(0) + " " + position : "no item click listener on " + args.get(0));
				} else {
					out.println(view.performClick() ? "tapped " + args.get(0) : "no click listener on " + args.get(0));
				}
				device.settle();
				break;
			case "swipe":
				swipe(view(args.get(0)), Integer.parseInt(args.get(1)));
				out.println("swiped " + args.get(0) + " " + args.get(1));
				break;
			case "type":
				((EditText) view(args.get(0))).setText(args.get(1));
				device.settle();
				out.println("typed into " + args.get(0));
				break;
			case "menu":
				menu(args.get(0));
				break;
			case "key":
				key(args.get(0));
				break;
			case "dump":
				dump();
				break;
			case "intents":
				intents();
				break;
			case "notification":
				openNotification(Integer.parseInt(args.get(0)));
				break;
			case "screencap":
				screencap(args.get(0));
				break;
			case "push":
				File pushed = device.push(new File(args.get(0)), args.get(1));
				out.println("pushed " + args.get(0) + " to " + pushed);
				break;
			case "install":
				boolean sd = args.remove("--sd");
				device.install(args.get(0), args.size() > 1 ? new File(args.get(1)) : null, sd);
				out.println("installed " + args.get(0));
				break;
			case "content":
				content(args);
				break;
			case "wifi":
				wifi(args);
				break;
			case "wait":
				device.run(Long.parseLong(args.get(0)));
				out.println("waited " + args.get(0) + " ms");
				break;
			default:
				out.println("error: unknown command " + command);
			}
		} catch (RuntimeException | java.io.IOException e) {
			out.println("error: " + e);
		}
		out.flush();
		return true;
	}

	/** content query --uri U [--where W] | content insert --uri U --bind COL:s|i|l:VALUE ... */
	private void content(List<String> args) {
		Uri uri = null;
		String where = null;
		ContentValues values = new ContentValues();
		for (int i = 1; i < args.size(); i++) {
			String option = args.get(i);
			if (option.equals("--uri")) {
				uri = Uri.parse(args.get(++i));
			} else if (option.equals("--where")) {
				where = args.get(++i);
			} else if (option.equals("--bind")) {
				// Only the types i and l are converted. Any other type letter, including adb's b,
				// f and d, is stored as a string.
				String[] bind = args.get(++i).split(":", 3);
				if (bind[1].equals("i"))
					values.put(bind[0], Integer.valueOf(bind[2]));
				else if (bind[1].equals("l"))
					values.put(bind[0], Long.valueOf(bind[2]));
				else
					values.put(bind[0], bind[2]);
			} else {
				throw new IllegalArgumentException("unknown option " + option);
			}
		}
		if (args.get(0).equals("insert")) {
			Uri inserted = device.app.getContentResolver().insert(uri, values);
			device.settle();
			// adb's content insert prints nothing on success; this stub prints the inserted row's
			// uri.
			out.println(inserted == null ? "error: nothing inserted into " + uri : "inserted " + inserted);
			return;
		}
		Cursor cursor = device.app.getContentResolver().query(uri, null, where, null, null);
		if (cursor == null) {
			out.println("error: no provider for " + uri);
			return;
		}
		int row = 0;
		while (cursor.moveToNext()) {
			StringBuilder line = new StringBuilder("Row: " + row++);
			for (int c = 0; c < cursor.getColumnCount(); c++)
				line.append(c == 0 ? " " : ", ").append(cursor.getColumnName(c)).append('=')
						.append(cursor.getType(c) == Cursor.FIELD_TYPE_BLOB ? "BLOB" : cursor.getString(c));
			out.println(line);
		}
		cursor.close();
		// The trailing row count is extra to adb's output, which prints only the rows or "No
		// result found.".
		out.println(row == 0 ? "No result found." : row + " rows");
	}

	/** Splits on blanks; double quotes keep blanks in one argument. */
	static List<String> split(String line) {
		List<String> args = new ArrayList<>();
		StringBuilder arg = null;
		boolean quoted = false;
		for (char c : line.trim().toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (arg == null)
					arg = new StringBuilder();
			} else if (Character.isWhitespace(c) && !quoted) {
				if (arg != null)
					args.add(arg.toString());
				arg = null;
			} else {
				if (arg == null)
					arg = new StringBuilder();
				arg.append(c);
			}
		}
		if (arg != null)
			args.add(arg.toString());
		return args;
	}

	private Intent intent(List<String> args) {
		Intent intent = new Intent();
		String type = null;
		Uri data = null;
		for (int i = 0; i < args.size(); i++) {
			String option = args.get(i);
			switch (option) {
			case "-a":
				intent.setAction(args.get(++i));
				break;
			case "-n":
				String name = args.get(++i);
				ComponentName component = ComponentName.unflattenFromString(name);
				intent.setComponent(component != null ? component
						: new ComponentName(device.app.getPackageName(), name.startsWith(".") ? device.app.getPackageName() + name : name));
				break;
			case "-t":
				type = args.get(++i);
				break;
			case "-d":
				data = Uri.parse(args.get(++i));
				break;
			case "--es":
				intent.putExtra(args.get(++i), args.get(++i));
				break;
			case "--el":
				intent.putExtra(args.get(++i), Long.parseLong(args.get(++i)));
				break;
			case "--ei":
				intent.putExtra(args.get(++i), Integer.parseInt(args.get(++i)));
				break;
			case "--eu":
				intent.putExtra(args.get(++i), Uri.parse(args.get(++i)));
				break;
			case "--eua":
				String key = args.get(++i);
				ArrayList<Uri> uris = new ArrayList<>();
				for (String uri : args.get(++i).split(","))
					uris.add(Uri.parse(uri));
				intent.putParcelableArrayListExtra(key, uris);
				break;
			default:
				throw new IllegalArgumentException("unknown option " + option);
			}
		}
		if (data != null || type != null)
			intent.setDataAndType(data, type);
		return intent;
	}

	/**
	 * Drags a finger across a view from its middle, dx pixels (to the right when positive), in ten
	 * steps as a finger moves, then lifts it.
	 */
	private void swipe(View view, int dx) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			device.run(30);
			view.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + dx * i / 10f, y, 0));
		}
		device.run(30);
		view.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
		device.settle();
	}

	/** wifi on|off | wifi scan SSID... | wifi: the phone's Wi-Fi, the networks it sees, the one it joins. */
	private void wifi(List<String> args) {
		WifiManager wifi = (WifiManager) device.app.getSystemService(Context.WIFI_SERVICE);
		if (!args.isEmpty() && args.get(0).equals("scan")) {
			List<ScanResult> results = new ArrayList<>();
			for (int i = 1; i < args.size(); i++)
				results.add(ShadowScanResult.newInstance(args.get(i), String.format("02:00:00:00:00:%02x", i), "[ESS]", -50, 2437));
			shadowOf(wifi).setScanResults(results);
			device.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			device.settle();
			out.println("wifi sees " + String.join(" ", args.subList(1, args.size())));
			return;
		}
		if (!args.isEmpty()) {
			device.wifi(args.get(0).equals("on"));
			device.settle();
		}
		StringBuilder state = new StringBuilder(device.wifiIp() != null ? "wifi on " + device.wifiIp() : "wifi off");
		for (WifiConfiguration network : wifi.getConfiguredNetworks())
			if (shadowOf(wifi).isNetworkEnabled(network.networkId))
				state.append(", joining ").append(network.SSID);
		out.println(state);
	}

	private View view(String idName) {
		View view = device.find(idName);
		if (view == null)
			throw new IllegalArgumentException("no view " + idName + " on screen");
		return view;
	}

	private void key(String name) {
		switch (name) {
		case "back":
			device.key(KeyEvent.KEYCODE_BACK);
			out.println("pressed back");
			break;
		case "home":
			device.key(KeyEvent.KEYCODE_HOME);
			out.println("pressed home");
			break;
		// Unlike adb's menu key, no key event is sent. The top activity's options menu is built
		// through its panel callbacks and listed, and a later menu command picks an item from it.
		case "menu":
			Activity activity = device.top();
			menu = new MenuBuilder(activity);
			activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			StringBuilder items = new StringBuilder("menu:");
			for (int i = 0; i < menu.size(); i++)
				items.append(" [").append(menu.getItem(i).getItemId()).append("] ").append(menu.getItem(i).getTitle());
			out.println(items);
			break;
		default:
			throw new IllegalArgumentException("unknown key " + name);
		}
	}

	/** Picks an item of the options menu that the last "key menu" opened, by its id. */
	private void menu(String id) {
		if (menu == null)
			key("menu");
		MenuItem item = menu.findItem(Integer.parseInt(id));
		if (item == null)
			throw new IllegalArgumentException("no menu item " + id);
		Activity activity = device.top();
		menu = null;
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		device.settle();
		out.println("picked " + item.getTitle());
	}

	private void dump() {
		Intent outside = device.outsideTop();
		if (outside != null)
			out.println("outside the app: " + describe(outside));
		Activity activity = device.top();
		out.println("activity: " + (activity == null ? "none" : activity.getClass().getName()));
		if (activity != null && outside == null)
			dump(activity.getWindow().getDecorView(), "  ");
		dumpNotifications();
		for (Dialog dialog : device.dialogs()) {
			out.println("dialog: " + dialog.getClass().getName()
					+ (shadowOf(dialog).getTitle() != null ? " \"" + shadowOf(dialog).getTitle() + "\"" : ""));
			dump(dialog.getWindow().getDecorView(), "  ");
		}
		int toasts = ShadowToast.shownToastCount();
		if (toasts > toastsSeen) {
			out.println("toast: " + toastText(ShadowToast.getLatestToast()));
			toastsSeen = toasts;
		}
		out.println("end of dump");
	}

	private StatusBarNotification[] posted() {
		return ((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}

	/** One line a posted notification: id, its texts as shown, and its progress. */
	private void dumpNotifications() {
		for (StatusBarNotification posted : posted()) {
			Notification notification = posted.getNotification();
			List<String> texts = new ArrayList<>();
			if (notification.tickerText != null)
				texts.add(notification.tickerText.toString());
			// A standard notification's title and text, or else the app's own content view.
			for (String key : new String[] { Notification.EXTRA_TITLE, Notification.EXTRA_TEXT })
				if (notification.extras.getCharSequence(key) != null)
					texts.add(notification.extras.getCharSequence(key).toString());
			if (notification.contentView != null && !notification.extras.containsKey(Notification.EXTRA_TITLE))
				collectTexts(notification.contentView.apply(device.app, new FrameLayout(device.app)), texts);
			out.println("notification " + posted.getId() + ": " + String.join(" | ", texts));
		}
	}

	/** A tap on a posted notification in the shade: its content intent is sent. */
	private void openNotification(int id) {
		for (StatusBarNotification posted : posted()) {
			Notification notification = posted.getNotification();
			if (posted.getId() != id)
				continue;
			try {
				notification.contentIntent.send();
			} catch (android.app.PendingIntent.CanceledException e) {
				throw new IllegalStateException(e);
			}
			if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
			device.settle();
			out.println("opened notification " + id);
			return;
		}
		throw new IllegalArgumentException("no notification " + id);
	}

	private static String toastText(Toast toast) {
		View view = toast.getView();
		if (view == null)
			return ShadowToast.getTextOfLatestToast();
		List<String> texts = new ArrayList<>();
		collectTexts(view, texts);
		return String.join(" ", texts);
	}

	/** The texts and progress of the views that show, in order. */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ProgressBar)
			texts.add("progress=" + ((ProgressBar) view).getProgress());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** One line a view with an id or a text: class, id, text, shown or hidden. */
	private void dump(View view, String indent) {
		String id = idName(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
		if (id != null || (text != null && !text.isEmpty()) || view instanceof ProgressBar || view instanceof WebView)
			out.println(indent + view.getClass().getSimpleName() + (id != null ? " " + id : "")
					+ (text != null ? " \"" + text.replace("\n", "\\n") + "\"" : "")
					+ (view instanceof ProgressBar ? " progress=" + ((ProgressBar) view).getProgress() : "")
					+ (view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " checked" : "")
					+ (view.getScrollX() != 0 ? " scrollX=" + view.getScrollX() + "/" + view.getWidth() : "")
					+ (view instanceof WebView ? " url=" + shadowOf((WebView) view).getLastLoadedUrl() : "")
					+ (view.isShown() ? " shown" : " hidden"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), indent);
	}

	private String idName(View view) {
		if (view.getId() <= 0)
			return null;
		try {
			String pkg = view.getResources().getResourcePackageName(view.getId());
			String name = view.getResources().getResourceEntryName(view.getId());
			return pkg.equals(device.app.getPackageName()) ? name : pkg + ":" + name;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void intents() {
		List<Intent> broadcasts = shadowOf(device.app).getBroadcastIntents();
		for (Intent intent : broadcasts.subList(broadcastsSeen, broadcasts.size()))
			out.println("broadcast " + describe(intent));
		broadcastsSeen = broadcasts.size();
		for (Intent intent : device.takeStartedActivities())
			out.println("activity " + describe(intent) + (device.resolves(intent) ? "" : " (no activity takes it)"));
		for (String message : device.takeSentMessages())
			out.println("sms to " + message);
		out.println("end of intents");
	}

	static String describe(Intent intent) {
		StringBuilder text = new StringBuilder();
		if (intent.getAction() != null)
			text.append("act=").append(intent.getAction());
		if (intent.getCategories() != null)
			text.append(" cat=").append(intent.getCategories());
		if (intent.getComponent() != null)
			text.append(" cmp=").append(intent.getComponent().flattenToShortString());
		if (intent.getData() != null)
			text.append(" dat=").append(intent.getData());
		if (intent.getType() != null)
			text.append(" typ=").append(intent.getType());
		Bundle extras = intent.getExtras();
		if (extras != null && !extras.isEmpty()) {
			text.append(" extras={");
			String sep = "";
			for (String key : extras.keySet()) {
				text.append(sep).append(key).append('=').append(value(extras.get(key)));
				sep = ", ";
			}
			text.append('}');
		}
		return text.toString().trim();
	}

	/** An extra's value; the app's own objects (a Parcelable it shares) as their public fields. */
	private static String value(Object value) {
		if (value instanceof List) {
			List<String> values = new ArrayList<>();
			for (Object item : (List<?>) value)
				values.add(value(item));
			return values.toString();
		}
		if (value == null || !value.getClass().getName().startsWith("cn.quavilix."))
			return String.valueOf(value);
		StringBuilder fields = new StringBuilder("{");
		for (java.lang.reflect.Field field : value.getClass().getFields())
			if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
				try {
					fields.append(fields.length() > 1 ? ", " : "").append(field.getName()).append('=').append(field.get(value));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		return fields.append('}').toString();
	}

	/** Draws the top activity and the dialogs over it into a PNG file. */
	private void screencap(String file) {
		// Unlike adb screencap, which captures the whole display, only the top activity's window
		// is drawn, with each dialog centred over it. The status bar and other apps are left out.
		View root = device.top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (Dialog dialog : device.dialogs()) {
			View decor = dialog.getWindow().getDecorView();
			canvas.save();
			canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
			decor.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		out.println("wrote " + file + " " + root.getWidth() + "x" + root.getHeight());
	}
}
