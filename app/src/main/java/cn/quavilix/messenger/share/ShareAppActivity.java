/*
 * Lists the device's non-system apps on two tabs where the user checks apps and acts on them. The
 * first tab shares or uninstalls the checked apps. The second shows apps whose manifest allows
 * external install and that sit on the side the filter names, and it opens settings to move one.
 * ScanThread counts the movable apps for the second tab's label. Each RefreshThread walks the
 * installed packages and posts matches through ScanHandler, which runs on the main thread and
 * appends them to the list its adapter shares. An adapter must exist before a refresh posts to its
 * tab, so showInstalledList and showUninstalledList create it first and then refresh.
 */
package cn.quavilix.messenger.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.model.AppInfo;
import cn.quavilix.messenger.view.AppIconLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareAppActivity extends Activity{
	private Context context;
	AppListAdapter installedAdapter;
	AppListAdapter uninstalledAdapter;
	AppIconLoader appIconLoader;
	private ViewStub listStub;
	private ViewStub buttonStub;
	private View listContainer;
	private View buttonPanel;
	private TextView titleText;
	private ListView installedList;
	private ListView uninstalledList;
	private RadioButton installedRadio;
	RadioButton uninstalledRadio;
	Button selectAllButton;
	Button uninstalledSelectButton;
	Button uninstallButton;
	private Button filterButton;
	Button shareButton;
	Button moveButton;
	/**
	 * Shared by reference with installedAdapter, so items that ScanHandler appends here show in
	 * the list after notifyDataSetChanged.
	 */
	ArrayList installedApps = new ArrayList();
	ArrayList uninstalledApps = new ArrayList();
	/**
	 * Which tab is shown, installedTab (0) or uninstalledTab (1). refreshList and RefreshThread
	 * use it to pick the list to reload.
	 */
	int tabState = 0;
	static final int installedTab = 0;
	static final int uninstalledTab = 1;
	/**
	 * Filter for the second tab: 0 keeps apps now on internal storage (button reads 移至SD卡), and 1
	 * keeps those on external storage (移至内存).
	 */
	int moveTarget = 0;
	ScanThread scanner;
	AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);
	AdapterView.OnItemClickListener uninstalledClickListener = new UninstalledItemClickListener(this);
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there even when background threads post them.
	 */
	Handler handler = new ScanHandler(this);
	
	/**
	 * Runs on RefreshThread for each non-system package and fills the AppInfo that the list row
	 * and the second tab's filter read.
	 */
	private AppInfo buildAppInfo(PackageManager pm, ApplicationInfo ai)
	{
		AppInfo localAppInfo = new AppInfo();
		localAppInfo.packageName = ai.packageName;
		localAppInfo.label = ai.loadLabel(pm).toString();
		localAppInfo.sourceDir = ai.sourceDir;
		// The size is the APK file's length in bytes, formatted for display.
		localAppInfo.size = Formatter.formatFileSize(this, new File(ai.sourceDir).length());
		// installLocation is kept as the string internal or external, which RefreshThread compares
		// against the filter.
		if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
		  localAppInfo.installLocation = "external";
		else
		  localAppInfo.installLocation = "internal";
		return localAppInfo;
	}
	
	/**
	 * Turns each checked AppInfo into a ShareItem that points at its installed APK. Unchecked apps
	 * are skipped, so with none checked the result is an empty list.
	 */
	private ArrayList collectChecked(ArrayList listSource)
	{
		ArrayList localArrayList = new ArrayList();
		Iterator localIterator = listSource.iterator();
		while (localIterator.hasNext())
		{
			AppInfo localAppInfo = (AppInfo)localIterator.next();
			if (!localAppInfo.checked)
				continue;
			Log.d("share_app", "is checked----------------");
			ShareItem localShareItem = new ShareItem();
			localShareItem.filePath = localAppInfo.sourceDir;
			localShareItem.mimeType = "application/vnd.android.package-archive";
			localShareItem.packageName = localAppInfo.packageName;
			// The shared file name is the label plus .apk; for example, the label Notes gives
			// Notes.apk.
			localShareItem.resName = (localAppInfo.label + ".apk");
			localArrayList.add(localShareItem);
		}
		return localArrayList;
	}
	  
	/**
	 * Creates the first tab's adapter once, wires it to the list and starts the first load. Later
	 * calls do nothing.
	 */
	private void showInstalledList() {
		if(installedAdapter==null) {
			installedAdapter = new AppListAdapter(this, this, installedApps);
			installedList.setOnScrollListener(installedAdapter);
			installedList.setAdapter(installedAdapter);
			refreshList();
		}
	}
	  
	/**
	 * Does the same for the second tab. switchTab calls it, so the movable apps are first listed
	 * when that tab is first opened.
	 */
	private void showUninstalledList() {
		if (uninstalledAdapter == null) {
			uninstalledAdapter = new AppListAdapter(this, this, uninstalledApps);
			uninstalledList.setOnScrollListener(uninstalledAdapter);
			uninstalledList.setAdapter(uninstalledAdapter);
		    refreshList();
		}
	}
	
	/**
	 * Both tabs share one button panel, so each case sets all eight views: it shows one tab's list
	 * and buttons and hides the other's.
	 */
	private void switchTab(int paramInt)
	{
		tabState = paramInt;
	    switch (paramInt)
	    {
	      default:
	    	  return;
	      case 0:
	        uninstalledList.setVisibility(View.GONE);
	        uninstalledSelectButton.setVisibility(View.GONE);
	        filterButton.setVisibility(View.GONE);
	        moveButton.setVisibility(View.GONE);
	        installedList.setVisibility(View.VISIBLE);
	        selectAllButton.setVisibility(View.VISIBLE);
	        uninstallButton.setVisibility(View.VISIBLE);
	        shareButton.setVisibility(View.VISIBLE);
	        return;
	      case 1:
	        installedList.setVisibility(View.GONE);
	        selectAllButton.setVisibility(View.GONE);
	        uninstallButton.setVisibility(View.GONE);
	        shareButton.setVisibility(View.GONE);
	        uninstalledList.setVisibility(View.VISIBLE);
	        uninstalledSelectButton.setVisibility(View.VISIBLE);
	        filterButton.setVisibility(View.VISIBLE);
	        moveButton.setVisibility(View.VISIBLE);
	        // Only the second tab's adapter is created here; the first tab's comes from onResume.
	        // Switching tabs later reloads neither list.
	        this.showUninstalledList();
	      }
	}
	  
	/**
	 * Called from RefreshThread. The message carries the AppInfo in obj and the tab in what, and
	 * ScanHandler uses the tab to pick the list.
	 */
	private void postMessage(AppInfo paramAppInfo, int paramInt)
	{
		Message localMessage = this.handler.obtainMessage();
		localMessage.what = paramInt;
		localMessage.obj = paramAppInfo;
		this.handler.sendMessage(localMessage);
	}

	// Reads android:installLocation from the package's manifest; auto (0) and preferExternal (2) count as external
	private boolean hasExternalInstallLocation(String paramString)
	{
	    try
	    {
	    	// Loads the other package's resources so its compiled manifest can be parsed. A
	    	// missing package throws, and the catch turns that into false.
	    	Context localContext = this.createPackageContext(paramString, Context.MODE_PRIVATE);
	    	XmlResourceParser localXmlResourceParser = localContext.getAssets().openXmlResourceParser("AndroidManifest.xml");
	    	for (int eventType = localXmlResourceParser.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = localXmlResourceParser.nextToken())
	    	{
	    		if (eventType != XmlResourceParser.START_TAG)
	    			continue;
	    		// Only the first start tag is examined. If it is not manifest the answer is false,
	    		// and a manifest tag without installLocation also ends here when the next tag is
	    		// reached.
	    		if (!localXmlResourceParser.getName().matches("manifest"))
	    			return false;
	    		for (int i = 0; i < localXmlResourceParser.getAttributeCount(); i++)
	    		{
	    			// matches is a whole-string regex test, so only the exact attribute name
	    			// counts.
	    			if (localXmlResourceParser.getAttributeName(i).matches("installLocation"))
	    			{
	    				// A value that is not a plain integer throws NumberFormatException, which
	    				// the catch turns into false.
	    				switch (Integer.parseInt(localXmlResourceParser.getAttributeValue(i)))
	    				{
	    				case 0:
	    				case 2:
	    					return true;
	    				default:
	    					return false;
	    				}
	    			}
	    		}
	    	}
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
    	return false;
	}
	  
	private void startScan()
	{
	    // ScanThread reports through the same handler, so its count reaches the main thread as
	    // message 2.
	    scanner = new ScanThread(this, this.handler);
	    scanner.start();
	}
	  
	/**
	 * pos 0 acts on the installed adapter and pos 1 on the uninstalled one, and the adapter for
	 * pos must already exist. Each branch reads and writes its own tab's select-all label, and that
	 * label alone decides whether to check or uncheck all.
	 */
	final void toggleSelectAll(int pos) {
		if (pos == 0) {
			if (context.getString(R.string.select_all).equals(selectAllButton.getText())) {
				// setAllChecked also rewrites the tab's count buttons; for example, ten apps give
				// 卸载(10) and 分享(10).
				installedAdapter.setAllChecked(true);
				selectAllButton.setText(R.string.deselect);
			} else {
				installedAdapter.setAllChecked(false);
				selectAllButton.setText(R.string.select_all);
			}
		} else if (pos == 1) {
			if (context.getString(R.string.select_all).equals(uninstalledSelectButton.getText())) {
				uninstalledAdapter.setAllChecked(true);
				uninstalledSelectButton.setText(R.string.deselect);
			} else {
				uninstalledAdapter.setAllChecked(false);
				uninstalledSelectButton.setText(R.string.select_all);
			}
		}
	}
	  
	/**
	 * Flips the second tab's filter between 0 and 1, resets the move button to a zero count and
	 * reloads the list under the new filter.
	 */
	final void toggleMoveTarget() {
		if (moveTarget == 1) {
			moveTarget = 0;
			moveButton.setText("移至SD卡(0)");
		} else if (moveTarget == 0) {
			moveTarget = 1;
			moveButton.setText("移至内存(0)");
		}
		// Reloads whichever tab is current; switchTab hides the filter button on the first tab.
		refreshList();
	}
	  
	/**
	 * Starts one system uninstall screen for each checked app of the first tab, addressed by a
	 * package: URI. The lists are not changed here; onResume reloads the current tab when the
	 * activity is shown again.
	 */
	final void uninstallChecked() {
		Iterator localIterator = collectChecked(installedApps).iterator();
		while (localIterator.hasNext()) {
			ShareItem localShareItem = (ShareItem)localIterator.next();
			Uri localUri = Uri.parse("package:" + localShareItem.packageName);
			Intent localIntent = new Intent("android.intent.action.DELETE", localUri);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(localIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	  
	/**
	 * Opens the system app-details screen for the first checked app of the second tab only,
	 * because each branch breaks out after starting it. SDK 9 and later use the public settings
	 * action; SDK 8 names the settings app's details activity and passes the package in the pkg
	 * extra. Below SDK 8 neither branch runs and nothing opens.
	 */
	final void openAppSettings()
	{
		Iterator iterator = collectChecked(uninstalledApps).iterator();
		do {
			if (!iterator.hasNext())
				break;
			ShareItem item = (ShareItem)iterator.next();
			Intent intent = new Intent();
			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= 9) { //gingerbread
				Uri uri = Uri.fromParts("package", item.packageName, null);
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(uri);
				startActivity(intent);
				break;
			} else if (sdk == 8) {
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("pkg", item.packageName);
				startActivity(intent);
				break;
			}
		} while (true);
	}
	  
	/**
	 * Runs on ScanThread. Counts installed non-system packages whose manifest allows external
	 * install, and each package checked costs one manifest parse.
	 */
	final int countExternalApps() {
		PackageManager pm = getPackageManager();
		int n = 0;
		List apps = pm.getInstalledPackages(0);
		for (int i = 0; i<apps.size(); i++) {
			PackageInfo pi= (PackageInfo)apps.get(i);
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
				continue;
			if ( !hasExternalInstallLocation(pi.applicationInfo.packageName) ) {
				continue;
			} else {
				n++;
			}
		}
		return n;
	}
	  
	/**
	 * Clears the current tab's list and resets its count before starting a RefreshThread, so the
	 * thread's posts append to an empty list. A list that is already empty is left as it is.
	 */
	public void refreshList() {
		if (tabState == installedTab) {// installed
			if (installedApps.size() > 0) {
				installedApps.clear();
				installedAdapter.setCheckedCount(0);
			}
		} else if (tabState == uninstalledTab) { // uninstalled
			if (uninstalledApps.size() > 0) {
				uninstalledApps.clear();
				uninstalledAdapter.setCheckedCount(0);
			}
		}
		new RefreshThread(this).start();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_list);
        context = this;
        appIconLoader = new AppIconLoader(this, R.drawable.tabbar_baoku_h);
		listStub = (ViewStub) findViewById(R.id.list_stub);
		buttonStub = (ViewStub) findViewById(R.id.button_panel_stub);
		// setLayoutResource has to come before listStub.inflate below, or the stub would inflate
		// its own layout.
		listStub.setLayoutResource(R.layout.share_app_list);
		// One panel holds the buttons of both tabs; switchTab later shows one tab's set.
		buttonPanel = buttonStub.inflate();
		selectAllButton = (Button) buttonPanel.findViewById(R.id.select_all_button);
		selectAllButton.setText(R.string.select_all);
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		uninstalledSelectButton = (Button) buttonPanel.findViewById(R.id.select_uninstal_button);
		uninstalledSelectButton.setText(R.string.select_all);
		uninstalledSelectButton.setOnClickListener(new UninstallSelectClickListener(this));
		uninstallButton = (Button) buttonPanel.findViewById(R.id.uninstall_button);
		uninstallButton.setText("卸载(0)");
		// The panel's ids name other roles: uninstall_button uninstalls, delete_button shares and
		// backup_button sets the filter.
		uninstallButton.setOnClickListener(new ShareClickListener(this));
		filterButton = (Button) buttonPanel.findViewById(R.id.backup_button);
		filterButton.setText("筛选");
		filterButton.setOnClickListener(new FilterClickListener(this));
		shareButton = (Button) buttonPanel.findViewById(R.id.delete_button);
		shareButton.setText("分享(0)");
		shareButton.setOnClickListener(new ShareAppClickListener(this));
		moveButton = (Button) buttonPanel.findViewById(R.id.move_button);
		moveButton.setText("移至SD卡(0)");
		moveButton.setOnClickListener(new MoveClickListener(this));
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.share_app_title);
		listContainer = listStub.inflate();
		installedList = (ListView) listContainer.findViewById(R.id.installed_app_list);
		uninstalledList = (ListView) listContainer.findViewById(R.id.uninstalled_app_list);
		installedRadio = (RadioButton) listContainer.findViewById(R.id.installed_radio);
		uninstalledRadio = (RadioButton) listContainer.findViewById(R.id.uninstalled_radio);
		installedList.setOnItemClickListener(itemClickListener);
		uninstalledList.setOnItemClickListener(uninstalledClickListener);
		installedRadio.setOnClickListener(new InstalledRadioClickListener(this));
		// The scan starts after uninstalledRadio is found, because its result (message 2) sets
		// that radio's text.
		startScan();
		uninstalledRadio.setOnClickListener(new UninstalledRadioClickListener(this));
	    Log.d("share_app", "-----------------onCreate-------------");
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// interrupt only keeps ScanThread from posting its count; the count itself runs to the
		// end.
		appIconLoader.release();
		if (scanner != null && !scanner.isInterrupted()) {
			scanner.interrupt();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        appIconLoader.resume();
        // On the first resume no adapter exists, so only showInstalledList loads. On later resumes
        // the shown tab is reloaded, which picks up apps that changed while the activity was away.
        if ((installedAdapter != null && tabState == 0) || 
        		(uninstalledAdapter != null && tabState == 1)) {
        	refreshList();
        }
    	showInstalledList();
    }
	/** One row an app: its icon, label and size, checked when selected. */
	static class AppListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		private final ShareAppActivity activity;
		/**
		 * The activity's own list object, not a copy: ScanHandler appends to it and refreshList
		 * clears it.
		 */
		private final ArrayList apps;

		AppListAdapter(ShareAppActivity activity, Context context, ArrayList apps) {
			this.activity = activity;
			this.apps = apps;
		}

		public int getCount() {
			return apps.size();
		}

		public Object getItem(int position) {
			return apps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the given row when there is one. The icon view is handed to appIconLoader with
		 * the package name, and the checkbox shows the AppInfo's checked flag.
		 */
		public View getView(int position, View row, ViewGroup parent) {
			if (row == null)
				row = LayoutInflater.from(activity).inflate(R.layout.share_app_item, parent, false);
			AppInfo app = (AppInfo) apps.get(position);
			activity.appIconLoader.load((ImageView) row.findViewById(R.id.app_icon), app.packageName);
			((TextView) row.findViewById(R.id.app_label)).setText(app.label);
			((TextView) row.findViewById(R.id.app_size)).setText(app.size);
			((CheckBox) row.findViewById(R.id.app_check)).setChecked(app.checked);
			return row;
		}

		/** Checks a row, or unchecks it. */
		void toggle(int position) {
			AppInfo app = (AppInfo) apps.get(position);
			app.checked = !app.checked;
			// Recounts every row rather than adjusting the count by one, so the label matches the
			// flags; for example, three checked rows on the first tab give 卸载(3) and 分享(3).
			int count = 0;
			for (Object each : apps)
				if (((AppInfo) each).checked)
					count++;
			setCheckedCount(count);
			notifyDataSetChanged();
		}

		void setAllChecked(boolean checked) {
			for (Object app : apps)
				((AppInfo) app).checked = checked;
			// Either all rows or none are checked, so the count is the list size or 0.
			setCheckedCount(checked ? apps.size() : 0);
			notifyDataSetChanged();
		}

		/** Shows the count on the buttons of this list's tab. */
		void setCheckedCount(int count) {
			// The adapter finds its tab by identity. The second tab's label depends on moveTarget;
			// for example, moveTarget 1 with 2 checked gives 移至内存(2).
			if (this == activity.installedAdapter) {
				activity.uninstallButton.setText("卸载(" + count + ")");
				activity.shareButton.setText("分享(" + count + ")");
			} else {
				activity.moveButton.setText((activity.moveTarget == 0 ? "移至SD卡(" : "移至内存(") + count + ")");
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	static class AppItemClickListener implements AdapterView.OnItemClickListener {
		private final ShareAppActivity activity;

		AppItemClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// toggle flips that row's flag and refreshes both count buttons of the first tab.
			activity.installedAdapter.toggle(position);
		}
	}

	static class UninstalledItemClickListener implements AdapterView.OnItemClickListener {
		private final ShareAppActivity activity;

		UninstalledItemClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// toggle flips that row's flag and refreshes the move button's count.
			activity.uninstalledAdapter.toggle(position);
		}
	}

	/** Takes the apps that the threads find (what 0 or 1: the tab) and the count of apps that can move (2). */
	static class ScanHandler extends Handler {
		private final ShareAppActivity activity;

		ScanHandler(ShareAppActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == installedTab) {
				activity.installedApps.add(msg.obj);
				// The tab's adapter must already exist; both are created before the refresh that
				// posts to them.
				activity.installedAdapter.notifyDataSetChanged();
			} else if (msg.what == uninstalledTab) {
				activity.uninstalledApps.add(msg.obj);
				activity.uninstalledAdapter.notifyDataSetChanged();
			} else {
				// arg1 holds the count from ScanThread; for example, 7 gives 可移动(7).
				activity.uninstalledRadio.setText("可移动(" + msg.arg1 + ")");
			}
		}
	}

	/** Counts the apps that can move, for the second tab's label. */
	static class ScanThread extends Thread {
		private final ShareAppActivity activity;
		private final Handler handler;

		ScanThread(ShareAppActivity activity, Handler handler) {
			this.activity = activity;
			this.handler = handler;
		}

		@Override
		public void run() {
			int count = activity.countExternalApps();
			// After onDestroy interrupts the thread, the count is dropped instead of posted.
			if (!isInterrupted())
				handler.obtainMessage(2, count, 0).sendToTarget();
		}
	}

	/**
	 * Lists the current tab's apps: the apps that are not the system's, or those of them that can
	 * move and now stand where the filter says (internal memory for "移至SD卡", the SD card for
	 * "移至内存").
	 */
	static class RefreshThread extends Thread {
		private final ShareAppActivity activity;

		RefreshThread(ShareAppActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The tab is read once, so items keep going to the tab the refresh began for.
			// moveTarget, by contrast, is read anew for each package.
			int tab = activity.tabState;
			PackageManager pm = activity.getPackageManager();
			for (Object each : pm.getInstalledPackages(0)) {
				ApplicationInfo ai = ((PackageInfo) each).applicationInfo;
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
				// buildAppInfo runs for every non-system package, including those the second tab's
				// filter then drops.
				AppInfo app = activity.buildAppInfo(pm, ai);
				if (tab == installedTab)
					activity.postMessage(app, installedTab);
				else if (activity.hasExternalInstallLocation(ai.packageName)
						&& app.installLocation.equals(activity.moveTarget == 0 ? "internal" : "external"))
					activity.postMessage(app, uninstalledTab);
			}
		}
	}

	static class SelectAllClickListener implements View.OnClickListener {
		private final ShareAppActivity activity;

		SelectAllClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// installedTab is 0, which toggleSelectAll takes as the first tab.
			activity.toggleSelectAll(installedTab);
		}
	}

	static class UninstallSelectClickListener implements View.OnClickListener {
		private final ShareAppActivity activity;

		UninstallSelectClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// uninstalledTab is 1, so the second tab's button and adapter are used.
			activity.toggleSelectAll(uninstalledTab);
		}
	}

	/** The uninstall button: asks the system to uninstall each checked app. */
	static class ShareClickListener implements View.OnClickListener {
		private final ShareAppActivity activity;

		ShareClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			activity.uninstallChecked();
		}
	}

	static class FilterClickListener implements View.OnClickListener {
		private final ShareAppActivity activity;

		FilterClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// Flipping the filter also reloads the second tab.
			activity.toggleMoveTarget();
		}
	}

	/** The share button: sends the checked apps' APKs to the share basket. */
	static class ShareAppClickListener implements View.OnClickListener {
		private final ShareAppActivity activity;

		ShareAppClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// Only the first tab's checked apps are sent, each as a ShareItem that names its APK.
			MultipleShareActivity.add(activity, activity.collectChecked(activity.installedApps));
		}
	}

	static class MoveClickListener implements View.OnClickListener {
		private final ShareAppActivity activity;

		MoveClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// Opens settings for the first checked app on the second tab.
			activity.openAppSettings();
		}
	}

	static class InstalledRadioClickListener implements View.OnClickListener {
		private final ShareAppActivity activity;

		InstalledRadioClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// Shows the first tab's list and buttons; its adapter already exists from onResume.
			activity.switchTab(installedTab);
		}
	}

	static class UninstalledRadioClickListener implements View.OnClickListener {
		private final ShareAppActivity activity;

		UninstalledRadioClickListener(ShareAppActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// The second tab's list is built and loaded the first time it is opened.
			activity.switchTab(uninstalledTab);
		}
	}
}
