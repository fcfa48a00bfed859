/*
 * Collects shared files into a basket shown as a grid, then sends them on to other phones over
 * Wi-Fi. Each time the activity resumes, handleIntent reads the current intent and turns each
 * stream, package or ready-made ShareItem into an entry of uriList, whose first entry is an empty
 * placeholder for the grid's add cell. The grid adapter reads that same list. The send button
 * either opens ShareMessengerActivity with the list at once or, in network mode 3, offers to start
 * a hotspot or Wi-Fi and waits with the progress dialog up until WifiStateReceiver sees the
 * network. A background scan for nearby hotspots posts its result through ShareHandler, which
 * shows a chooser that joins the picked network.
 */
package cn.quavilix.messenger.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mortbay.fileop.MediaFileScanner;

import cn.quavilix.messenger.FileReceiverActivity;
import cn.quavilix.messenger.R;
import cn.quavilix.messenger.menu.MenuDialog;
import cn.quavilix.messenger.menu.MenuItem;
import cn.quavilix.messenger.util.MimeTypeUtils;
import cn.quavilix.messenger.view.AppIconLoader;
import cn.quavilix.messenger.view.MediaImageLoader;
import cn.quavilix.phone.SplashActivity;
import cn.quavilix.phone.util.NetworkUtils;

public class MultipleShareActivity extends Activity {
	private Button sendButton;
	private Button hiddenButton;
	private Button moreButton;
	private View mediaView;
	private GridView gridView;
	private ViewStub mediaStub, actionStub;
	private View actionView;
	private ShareListAdapter listAdapter;
	private ContentResolver contentResolver;
	MediaImageLoader imageLoader, videoLoader;
	AppIconLoader appIconLoader;
	/**
	 * Basket entries, shared with ShareListAdapter and handed whole to ShareMessengerActivity;
	 * index 0 holds an empty ShareItem for the add cell, so real items start at index 1.
	 */
	private ArrayList uriList = new ArrayList();
	/**
	 * SSIDs of nearby hotspots; ScanThread2 replaces the set on its own thread, and
	 * showSelectDialog reads it after the handler's message 1.
	 */
	Set selectedPaths;
	AlertDialog itemsDialog;
	Context context;
	WifiManager wifiManager;
	private HotspotDialog hotspotDialog;
	ShareStateReceiver shareStateReceiver;
	private WifiStateReceiver wifiReceiver;
	ProgressDialog progressDialog;
	/**
	 * Created with the activity on the main thread, so the Handler binds to that thread's looper
	 * and its messages run there, which lets the scan thread reach the UI.
	 */
	Handler handler = new ShareHandler(this);
	/**
	 * Resolved once when the class loads; copyUriToFile writes only below this directory.
	 */
	private static final String CONTACTS_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/contacts";

	/**
	 * Reads the path, MIME type, row id and display name from a content uri's first row and keeps
	 * the uri string in item.uri; returns null for a missing resolver, an empty uri or no row.
	 */
	private ShareItem buildFileInfo(ContentResolver cr, String uriPath) {
		if (cr == null || TextUtils.isEmpty(uriPath)) {
			return null;
		}

		ShareItem item = new ShareItem();
		String[] projections = { MediaColumns.DATA, MediaColumns.MIME_TYPE,
				MediaColumns._ID, MediaColumns.DISPLAY_NAME };
		Uri fileUri = Uri.parse(uriPath);
		Cursor cursor = cr.query(fileUri, projections, null, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}

		item.filePath = cursor.getString(0);
		item.mimeType = cursor.getString(1);
		item.id = cursor.getLong(2);
		item.resName = cursor.getString(3);
		item.uri = uriPath;
		cursor.close();
		return item;
	}

	/**
	 * Turns the current intent into basket entries by action: the standard send and send-multiple
	 * actions, and the app's own two custom actions.
	 */
	private void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		String type = intent.getType();
		Log.d("multiple_share", "type is " + type + " ACTION is " + action);
		if (TextUtils.isEmpty(action)) {
			return;
		}

		// Seeds the placeholder for the grid's add cell before the first real item is added.
		if (uriList.size() == 0) {
			uriList.add(new ShareItem());
		}

		if (Intent.ACTION_SEND.equals(action)) {
			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				String uri = "" + bundle.getParcelable(Intent.EXTRA_STREAM);

				Log.d("multiple_share", "single uri is " + uri);

				if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(type)) {
					return;
				}

				// Text and application streams need no media-store row: a file uri is decoded to a
				// path, and a content uri's data is copied to a local file.
				if (type.startsWith("text")
						|| type.startsWith("application")) {
					ShareItem item = new ShareItem();
					item.mimeType = type;
					if (uri.startsWith("file://")) {
						try {
							item.filePath = URLDecoder.decode(uri.replaceFirst(
									"file://", ""), "utf-8");
							item.resName = URLDecoder.decode(uri.substring(uri
									.lastIndexOf("/") + 1), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (uri.startsWith("content://")) {
						Uri content_uri = Uri.parse(uri);
						// If nothing is copied, the item keeps a null path and name but is still
						// added below.
						copyUriToFile(content_uri, item);
					}
					uriList.add(item);
				} else if (isMediaType(type)) {
					if (uri.startsWith("content://")) {
						ShareItem fileInfo = buildFileInfo(contentResolver, uri);
						if (fileInfo != null) {
							uriList.add(fileInfo);
						}
					} else if (uri.startsWith("file://")) {
						ShareItem fileInfo = getMediaSharedFileInfo(
								contentResolver, uri);
						if (fileInfo != null) {
							uriList.add(fileInfo);
						}
					}
				}
			} else if (bundle.containsKey(Intent.EXTRA_TEXT)) {
				Log.d("multiple_share", "EXTRA_TEXT is "
						+ bundle.getString(Intent.EXTRA_TEXT));
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				// This local list shadows the field, so results go to this.uriList; each uri is
				// looked up as a content uri and skipped when no row comes back.
				ArrayList uriList = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
				for (Object uri : uriList) {
					Log.d("multiple_share", "uri is " + uri);
					if (uri != null) {
						ShareItem fileInfo = buildFileInfo(contentResolver, uri
								.toString());
						if (fileInfo != null) {
							this.uriList.add(fileInfo);
						}
					}
				}
			}
		} else if ("cn.quavilix.share.action.SEND_MULTIPLE".equals(action)) {
			// Items arrive ready-made under the shared key, as the static add method sends them.
			ArrayList items = bundle
					.getParcelableArrayList("shared");
			if (items != null) {
				uriList.addAll(items);
			}
		} else if ("cn.quavilix.share.action.SEND".equals(action)) {
			ShareItem item = null;
			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				// For an app, the stream extra holds a package name: the installed package's
				// source file becomes the path and its label the name, and an unknown package adds
				// nothing.
				if (type.equals("application/vnd.android.package-archive")) {
					String pkgName = bundle.getString(Intent.EXTRA_STREAM);
					item = new ShareItem();
					try {
						PackageManager packageManager = getPackageManager();
						ApplicationInfo applicationInfo = packageManager
								.getApplicationInfo(pkgName,
										PackageManager.GET_SHARED_LIBRARY_FILES);
						item.filePath = applicationInfo.sourceDir;
						item.packageName = pkgName;
						item.resName = applicationInfo.loadLabel(packageManager)
								.toString();
						item.mimeType = type;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						item = null;
					}
				} else {
					Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
					Log.d("multiple_share", "CUSTOM URI IS " + uri);
					if (uri != null) {
						// Only the file scheme prefix is stripped; the rest is used as a path
						// without decoding.
						item = getMediaFileInfo(uri.toString().replaceFirst(
								"file://", ""));
					}
				}

			} else {
				// Without a stream, a single ready-made ShareItem is read from the shared key.
				item = (ShareItem) bundle.getParcelable("shared");
			}
			if (item != null) {
				uriList.add(item);
			}
		}
		// Clears the intent so the next onResume does not add the same items again; onNewIntent
		// supplies a fresh one.
		setIntent(null);
	}

	// Copies the content behind the uri into the contacts directory,
	// named after the first non-empty column of the uri's row that names
	// a file inside that directory.
	private void copyUriToFile(Uri uri, ShareItem item) {
		ContentResolver resolver = contentResolver;
		AssetFileDescriptor afd = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			// The stream is opened before the target name is known; the finally block closes it
			// even when no name is found.
			afd = resolver.openAssetFileDescriptor(uri, "r");
			inStream = afd.createInputStream();
			Cursor cursor = resolver.query(uri, null, null, null, null);
			String path = null;
			if (cursor != null && cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String name = cursor.getString(i);
					if (TextUtils.isEmpty(name)) {
						continue;
					}
					String candidate = CONTACTS_DIR + "/" + name;
					// Example: a value of ../x resolves outside the directory and is skipped, so
					// the next column is tried; an IOException from the check ends the copy
					// through the catch below.
					if (!isInsideDir(new File(CONTACTS_DIR), new File(candidate))) {
						continue;
					}
					path = candidate;
					item.filePath = path;
					item.resName = name;
					break;
				}
				cursor.close();
			}
			// No column names a file there: nothing is copied.
			if (path == null)
				return;
			// An existing file of that name is overwritten; bytes are copied in 2048-byte chunks
			// until read returns -1.
			outStream = new FileOutputStream(path);
			byte[] buffer = new byte[2048];
			int chunk = -1;
			while ((chunk = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, chunk);
			}
			outStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links before comparing. The separator is appended so
	 * that a sibling such as /x/contacts2/a is not taken as inside /x/contacts; the directory
	 * itself does not count either.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Asks MediaFileScanner to index the file so that a media-store query by path can find it; a
	 * result of 1 is only logged, and any exception is logged and ignored.
	 */
	private void scanMediaFile(File output) {
		try {
			int ret = MediaFileScanner
					.sanning(output, getApplicationContext());
			if (ret == 1) {
				Log.d("multiple_share", "Re-run-media-scanner, " + "File is ["
						+ output.getName() + "]");
			}
		} catch (Exception e) {
			Log.e("multiple_share",
					"MediaFileScanner.sanning(output, androidContext) , output="
							+ output);
		}
	}

	/**
	 * True when the installed version code is above the one saved under versionCode in the default
	 * preferences; a missing entry counts as 0, so any positive version code gives true until a
	 * value is saved.
	 */
	private boolean isUpdateNeeded() {
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("multiple_share", "Unable to determine running i-jetty version");
		}
		int runningApkVersionCode = pkgInfo.versionCode;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		int savedVersionCode = settings.getInt("versionCode", 0);

		Log.d("multiple_share", "isUpdateNeeded  runningApkVersionCode="
				+ runningApkVersionCode + ",savedVersionCode="
				+ savedVersionCode);

		return runningApkVersionCode > savedVersionCode;
	}

	/**
	 * Decodes the file uri to a path, picks the media table from the file's MIME type, and queries
	 * that table for a row whose DATA equals the path. Returns null when the file is missing, its
	 * type is not media, or no row matches; the item keeps the decoded path, not the row's.
	 */
	private ShareItem getMediaSharedFileInfo(ContentResolver cr, String uriPath) {
		if (cr == null || TextUtils.isEmpty(uriPath)) {
			return null;
		}

		ShareItem item = new ShareItem();
		String mediaPath = null;
		try {
			mediaPath = URLDecoder.decode(uriPath.replaceFirst("file://", ""),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("multiple_share", "getMediaSharedFileInfoByFileUri mediaPath "
				+ mediaPath);
		Uri uri = getMediaUri(mediaPath);
		if (uri == null) {
			return null;
		}
		String[] projections = { MediaColumns.MIME_TYPE, MediaColumns._ID,
				MediaColumns.DISPLAY_NAME };
		String selection = MediaColumns.DATA + "=?";
		Cursor cursor = cr.query(uri, projections, selection,
				new String[] { mediaPath }, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}
		item.filePath = mediaPath;
		item.mimeType = cursor.getString(0);
		item.id = cursor.getLong(1);
		item.resName = cursor.getString(2);
		cursor.close();
		return item;
	}

	/**
	 * Network mode 3 first asks, through HotspotDialog, how to get a network; any other mode opens
	 * the device list at once.
	 */
	final void startShare() {
		int network = NetworkUtils.getNetworkMode(this);
		if (network == 3) {
			hotspotDialog = new HotspotDialog(this, this, 2131427352);
			hotspotDialog.show();
		} else {
			startShareActivity();
		}
	}

	/**
	 * Used for the custom single send; the file is scanned before the query so that a new file
	 * already has its row.
	 */
	private ShareItem getMediaFileInfo(String mediaPath) {
		File file = new File(mediaPath);
		if (!file.exists()) {
			return null;
		}
		scanMediaFile(file);
		String mimeType = MimeTypeUtils.getMimeType(this,
				file);
		if (mimeType == null) {
			return null;
		}
		Uri uri = null;
		// The three prefixes are distinct, so at most one table is chosen; any other type returns
		// null.
		if (mimeType.startsWith("audio")) {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		if (mimeType.startsWith("image")) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		if (mimeType.startsWith("video")) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
		if (uri == null) {
			return null;
		}
		// The Audio constants name columns that the image and video tables share, so this query
		// works against any of the three tables.
		Cursor cursor = contentResolver.query(uri, new String[] {
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE },
				MediaStore.Audio.Media.DATA + "=?", new String[] { mediaPath },
				null);

		ShareItem item = null;
		if (cursor != null && cursor.moveToFirst()) {
			item = new ShareItem();
			item.filePath = mediaPath;
			// Example: /sdcard/DCIM/a.jpg gives the name a.jpg.
			item.resName = item.filePath.substring(item.filePath.lastIndexOf("/") + 1);
			item.id = cursor.getLong(0);
			item.mimeType = cursor.getString(1);
			cursor.close();
		}
		return item;
	}

	/**
	 * The whole list goes along, placeholder at index 0 included; a missing target activity is
	 * ignored.
	 */
	final void startShareActivity() {
		Intent intent = new Intent(MultipleShareActivity.this,
				ShareMessengerActivity.class);
		intent.putParcelableArrayListExtra("file_info_data", uriList);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * The six entries are added in the order that MenuItemListener's TYPES expects, so a menu
	 * position maps straight to a picker type.
	 */
	private void setupMenu() {
		MenuItem item = new MenuItem();
		item.setTitle(context.getString(2131361958));
		item.setIcon(getResources().getDrawable(2130837705));

		MenuItem item3 = new MenuItem();
		item3.setTitle(context.getString(2131361956));
		item3.setIcon(getResources().getDrawable(2130837706));

		MenuItem item4 = new MenuItem();
		item4.setTitle(context.getString(2131361957));
		item4.setIcon(getResources().getDrawable(2130837707));

		MenuItem item5 = new MenuItem();
		item5.setTitle(context.getString(2131361960));
		item5.setIcon(getResources().getDrawable(2130837703));

		MenuItem item6 = new MenuItem();
		item6.setTitle(context.getString(2131361959));
		item6.setIcon(getResources().getDrawable(2130837702));

		MenuItem item7 = new MenuItem();
		item7.setTitle(context.getString(2131361961));
		item7.setIcon(getResources().getDrawable(2130837704));

		MenuDialog menuDialog = new MenuDialog(this);
		menuDialog.addItem(item);
		menuDialog.addItem(item3);
		menuDialog.addItem(item4);
		menuDialog.addItem(item5);
		menuDialog.addItem(item6);
		menuDialog.addItem(item7);
		menuDialog.setOnItemClickListener(new MenuItemListener(this));
		moreButton.setOnClickListener(new MenuClickListener(this, menuDialog));
	}

	/**
	 * Only audio, image and video prefixes count as media; null does not.
	 */
	private boolean isMediaType(String type) {
		if (type == null) {
			return false;
		}

		if (type.startsWith("audio")) {
			return true;
		}
		if (type.startsWith("image")) {
			return true;
		}
		if (type.startsWith("video")) {
			return true;
		}
		return false;
	}

	/**
	 * Chooses the media-store table from the MIME type of an existing file; returns null for an
	 * empty path, a missing file, an unknown type or a non-media type.
	 */
	private Uri getMediaUri(String mediaPath) {
		if (TextUtils.isEmpty(mediaPath)) {
			return null;
		}
		File file = new File(mediaPath);
		String mimeType = null;
		if (file.exists()) {
			mimeType = MimeTypeUtils.getMimeType(this, file);
		}
		if (mimeType == null) {
			return null;
		}
		Uri contentUri = null;
		String mime_type = mimeType;
		if (mime_type.startsWith("image")) {
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (mime_type.startsWith("video")) {
			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if (mime_type.startsWith("audio")) {
			contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		return contentUri;
	}

	/**
	 * The scan runs off the main thread and reports back through handler message 1.
	 */
	private void startScan() {
		new ScanThread2(this).start();
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * With no type, the first real item at index 1 decides, or image when the basket has no real
	 * item. Matching uses contains in this order: image, video, audio, application, contact, then
	 * the file browser. Example: video/mp4 opens ShareVideoActivity, and text/plain opens
	 * ShareFileBrowserActivity.
	 */
	final void openShareActivity(String type) {
		if (TextUtils.isEmpty(type)) {
			if (uriList.size() >= 2) {
				type = ((ShareItem) uriList.get(1)).mimeType;
			} else {
				type = "image";
			}
		}
		Class clz = null;
		if (type.contains("image")) {
			clz = ShareImageActivity.class;
		} else if (type.contains("video")) {
			clz = ShareVideoActivity.class;
		} else if (type.contains("audio")) {
			clz = ShareAudioActivity.class;
		} else if (type.contains("application")) {
			clz = ShareAppActivity.class;
		} else if (type.contains("contact")) {
			clz = ShareNameCardActivity.class;
		} else {
			clz = ShareFileBrowserActivity.class;
		}
		Intent intent = new Intent(context, clz);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * values holds the SSIDs and names their display forms at the same indexes, so the listener
	 * can join values[which]. Nothing happens when there are no hotspots or the chooser is already
	 * showing.
	 */
	final void showSelectDialog() {
		if (selectedPaths == null || selectedPaths.size() == 0) {
			return;
		}
		String[] values = new String[selectedPaths.size()];
		selectedPaths.toArray(values);
		String[] names = new String[values.length];
		for (int k = 0; k < values.length; k++) {
			names[k] = NetworkUtils.getDisplayName(values[k]);
		}
		if (itemsDialog != null && (itemsDialog.isShowing())) {
			return;
		}
		itemsDialog = new AlertDialog.Builder(context).setItems(names,
				new DialogItemClickListener(this, values)).create();
		itemsDialog.show();
	}

	/**
	 * Configured networks store SSIDs in double quotes, so ssid abc matches a saved "abc". A saved
	 * network is enabled with the others disabled; otherwise a new network is added.
	 */
	public boolean connectWifi(String ssid) {

		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		WifiConfiguration existingConfig = null;
		for (WifiConfiguration config : existingConfigs) {
			if (("\"" + ssid + "\"").equals(config.SSID)) {
				existingConfig = config;
				break;
			}
		}
		if (existingConfig != null) {
			return wifiManager.enableNetwork(existingConfig.networkId, true);
		} else {
			return createAndEnableNetwork(ssid);
		}
	}

	/**
	 * Adds an open network with no key management and enables it over all others; any exception
	 * leaves the result false.
	 */
	public boolean createAndEnableNetwork(String ssid) {
		boolean result = false;
		try {
			WifiManager wManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration wcg = new WifiConfiguration();
			wcg.hiddenSSID = false;
			wcg.status = WifiConfiguration.Status.ENABLED;
			wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wcg.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wcg.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wcg.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			wcg.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wcg.SSID = "\"" + ssid + "\"";
			wcg.preSharedKey = null;

			int nId = wManager.addNetwork(wcg);
			result = wManager.enableNetwork(nId, true);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The action bar is inflated before setupMenu, which wires the more button, and context is
		// set before it because setupMenu reads strings through it.
		setContentView(2130903075);
		contentResolver = getContentResolver();
		context = this;
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		progressDialog = new ProgressDialog(context);

		mediaStub = (ViewStub) findViewById(R.id.id_list_stub);
		actionStub = (ViewStub) findViewById(R.id.id_action_stub);
		// The layout must be set before this stub is inflated further down.
		mediaStub.setLayoutResource(2130903080);
		actionView = actionStub.inflate();

		sendButton = (Button) actionView.findViewById(R.id.id_tab_a_1);
		sendButton.setText(2131361946);
		hiddenButton = (Button) actionView.findViewById(R.id.id_tab_a_0);
		hiddenButton.setText("");
		hiddenButton.setVisibility(View.GONE);
		moreButton = (Button) actionView.findViewById(R.id.id_tab_a_2);
		moreButton.setText(2131361948);
		setupMenu();

		sendButton.setOnClickListener(new OkClickListener(this));

		mediaView = mediaStub.inflate();
		gridView = (GridView) mediaView.findViewById(R.id.id_gridview);

		// These loaders live until onDestroy releases them and are resumed in each onResume.
		imageLoader = new MediaImageLoader(this,
				2130837670, 10);
		videoLoader = new MediaImageLoader(this,
				2130837672, 11);
		appIconLoader = new AppIconLoader(this,
				2130837667);
		MobclickAgent.onError(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.release();
		videoLoader.release();
		appIconLoader.release();
		// Emptying the list also drops the placeholder, so the next handled intent seeds a new
		// one.
		if (uriList.size() > 0) {
			uriList.clear();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that the coming onResume handles it through handleIntent.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When setup is pending, the basket is blocked behind a dialog that cannot be cancelled;
		// otherwise the hotspot scan starts.
		if (isUpdateNeeded()) {
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
					2131361955).setCancelable(false)
					.setPositiveButton(2131361918,
							new PositiveClickListener(this)).create();
			dialog.show();
		} else {
			startScan();
		}
		imageLoader.resume();
		videoLoader.resume();
		appIconLoader.resume();

		// Intent items are added before the adapter is built or refreshed, so they show in this
		// pass.
		Intent intent = getIntent();
		if (intent != null) {
			handleIntent(intent);
		}

		// The adapter holds the same list object, so a refresh is enough to show later changes.
		if (listAdapter == null) {
			listAdapter = new ShareListAdapter(this, this, uriList);
			gridView.setAdapter(listAdapter);
			gridView.setOnScrollListener(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}

		Log.d("multiple_share", "uriList size is " + uriList.size());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered once per start for both the hotspot state and the network state actions.
		// onStop's single unregister removes both filters and clears the field, so the next start
		// registers again.
		if (wifiReceiver == null) {
			wifiReceiver = new WifiStateReceiver(this);
			registerReceiver(wifiReceiver, new IntentFilter(
					"android.net.wifi.WIFI_AP_STATE_CHANGED"));
			registerReceiver(wifiReceiver, new IntentFilter(
					WifiManager.NETWORK_STATE_CHANGED_ACTION));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering throws when the receiver is not registered, so each call is guarded.
		if (shareStateReceiver != null) {
			try {
				context.unregisterReceiver(shareStateReceiver);
			} catch (Exception e) {
				Log.e("multiple_share", "1unregisterReceiver failure " + e);
			}
		}
		if (wifiReceiver != null) {
			try {
				context.unregisterReceiver(wifiReceiver);
			} catch (Exception e) {
				Log.e("multiple_share", "2unregisterReceiver failure " + e);
			}
			wifiReceiver = null;
		}
	}
	/** Sends items to the basket, as the pickers share them. */
	static void add(Context context, ArrayList items) {
		// The items travel under the shared key that handleIntent's custom multiple-send branch
		// reads.
		Intent intent = new Intent("cn.quavilix.share.action.SEND_MULTIPLE");
		intent.setType("*/*");
		intent.putParcelableArrayListExtra("shared", items);
		context.startActivity(intent);
	}

	/**
	 * The basket's cells: the first adds more (it opens the picker of the first item's kind), the
	 * others show the items, a picture's or video's thumbnail, an app's icon or its kind's icon, and
	 * the name.
	 */
	static class ShareListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		private final MultipleShareActivity activity;
		private final ArrayList items;

		ShareListAdapter(MultipleShareActivity activity, Context context, ArrayList items) {
			this.activity = activity;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are recycled, so the tag and click listener left by an earlier position are reset.
		 * Thumbnails need a positive media-store id. Apps load by package name, or by path when
		 * there is none; anything else gets the file icon for its path, or for an empty path when
		 * none is known.
		 */
		public View getView(int position, View cell, ViewGroup parent) {
			if (cell == null)
				cell = LayoutInflater.from(activity).inflate(R.layout.celleditimage, parent, false);
			ImageView icon = (ImageView) cell.findViewById(R.id.cell_image);
			TextView name = (TextView) cell.findViewById(R.id.cell_name);
			icon.setTag(null);
			if (position == 0) {
				icon.setImageResource(R.drawable.share_add);
				name.setText(R.string.share_add);
				cell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						activity.openShareActivity(null);
					}
				});
				return cell;
			}
			cell.setOnClickListener(null);
			ShareItem item = (ShareItem) items.get(position);
			String type = item.mimeType == null ? "" : item.mimeType;
			if (type.startsWith("image") && item.id > 0)
				activity.imageLoader.load(icon, item.id);
			else if (type.startsWith("video") && item.id > 0)
				activity.videoLoader.load(icon, item.id);
			else if (type.equals("application/vnd.android.package-archive"))
				activity.appIconLoader.load(icon, item.packageName != null ? item.packageName : item.filePath);
			else
				icon.setImageResource(FileReceiverActivity.getFileIconRes(activity, item.filePath == null ? "" : item.filePath));
			name.setText(item.resName);
			return cell;
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/** 0: the wait for the network is over; 1: the scan for messenger hotspots is done. */
	static class ShareHandler extends Handler {
		private final MultipleShareActivity activity;

		ShareHandler(MultipleShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Any message other than 0 shows the hotspot chooser.
			if (msg.what == 0)
				activity.dismissProgress();
			else
				activity.showSelectDialog();
		}
	}

	/**
	 * Without a network: starts this phone's hotspot, or turns Wi-Fi on, and waits for the network
	 * before the device list opens; or does nothing.
	 */
	static class HotspotDialog extends Dialog implements View.OnClickListener {
		private final MultipleShareActivity activity;

		HotspotDialog(MultipleShareActivity activity, Context context, int theme) {
			super(context, theme);
			this.activity = activity;
			setContentView(R.layout.hotspot_dialog);
			findViewById(R.id.hotspot_button).setOnClickListener(this);
			findViewById(R.id.wifi_button).setOnClickListener(this);
			findViewById(R.id.cancel_button).setOnClickListener(this);
		}

		/**
		 * Every button closes the dialog, and cancel stops there. The other two start the hotspot
		 * or Wi-Fi and show the progress dialog; WifiStateReceiver checks that this dialog is
		 * showing before it opens the device list.
		 */
		public void onClick(View view) {
			dismiss();
			if (view.getId() == R.id.cancel_button)
				return;
			if (view.getId() == R.id.hotspot_button) {
				NetworkUtils.prepareHotspot(activity.wifiManager);
				activity.progressDialog.setMessage(activity.getString(R.string.hotspot_progress));
			} else {
				NetworkUtils.prepareWifi(activity.wifiManager);
				activity.progressDialog.setMessage(activity.getString(R.string.wifi_progress));
			}
			activity.progressDialog.show();
		}
	}

	static class ShareStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/** While the basket waits for a network, the hotspot or a joined Wi-Fi network opens the device list. */
	static class WifiStateReceiver extends BroadcastReceiver {
		private final MultipleShareActivity activity;

		WifiStateReceiver(MultipleShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive outside a wait are ignored.
			if (activity.progressDialog == null || !activity.progressDialog.isShowing())
				return;
			android.net.NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// A wifi_state extra of 13, or network info that reports a connection, ends the wait:
			// message 0 closes the progress dialog, and the device list opens.
			if (intent.getIntExtra("wifi_state", 0) == 13 || (network != null && network.isConnected())) {
				activity.handler.sendEmptyMessage(0);
				activity.startShareActivity();
			}
		}
	}

	/** The "more" menu's entries, in their order: the pictures, videos, audio, apps, name cards and files pickers. */
	static class MenuItemListener implements AdapterView.OnItemClickListener {
		private static final String[] TYPES = { "image", "video", "audio", "application", "contact", "file" };
		private final MultipleShareActivity activity;

		MenuItemListener(MultipleShareActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes TYPES directly; file matches none of openShareActivity's keywords
			// and so opens the file browser.
			activity.openShareActivity(TYPES[position]);
		}
	}

	static class MenuClickListener implements View.OnClickListener {
		private final MenuDialog dialog;

		MenuClickListener(MultipleShareActivity activity, MenuDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * Each click shows the menu that setupMenu built once.
		 */
		public void onClick(View view) {
			dialog.show();
		}
	}

	static class OkClickListener implements View.OnClickListener {
		private final MultipleShareActivity activity;

		OkClickListener(MultipleShareActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			activity.startShare();
		}
	}

	/** The setup has not run for this version: runs it, as the app's start does. */
	static class PositiveClickListener implements DialogInterface.OnClickListener {
		private final MultipleShareActivity activity;

		PositiveClickListener(MultipleShareActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			activity.startActivity(new Intent(activity, SplashActivity.class));
			// Finishing leaves no basket behind the setup screen.
			activity.finish();
		}
	}

	/** Looks for other phones' messenger hotspots among the Wi-Fi networks in reach. */
	static class ScanThread2 extends Thread {
		private final MultipleShareActivity activity;

		ScanThread2(MultipleShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Set<String> hotspots = new HashSet<String>();
			// Reads the last scan's results without starting a new scan, and the set drops
			// repeated SSIDs. The set then replaces selectedPaths, and message 1 shows the chooser
			// on the main thread.
			List<ScanResult> results = activity.wifiManager.getScanResults();
			if (results != null)
				for (ScanResult result : results)
					if (result.SSID != null && result.SSID.startsWith(NetworkUtils.HOTSPOT_PREFIX))
						hotspots.add(result.SSID);
			activity.selectedPaths = hotspots;
			activity.handler.sendEmptyMessage(1);
		}
	}

	/** Joins the chosen hotspot's network. */
	static class DialogItemClickListener implements DialogInterface.OnClickListener {
		private final MultipleShareActivity activity;
		private final String[] values;

		DialogItemClickListener(MultipleShareActivity activity, String[] values) {
			this.activity = activity;
			this.values = values;
		}

		public void onClick(DialogInterface dialog, int which) {
			// which indexes values in the same order as the names shown.
			activity.connectWifi(values[which]);
		}
	}
}
