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
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.model.AppInfo;
import cn.quavilix.messenger.view.ActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows apps in two tabs chosen by tabState: 0 for installed, 1 for uninstalled. Each tab has its
 * own list and adapter, and each adapter is created only when its tab is first shown.
 */
public class ShareAppActivity extends Activity{
	private Context context;
	AppListAdapter installedAdapter;
	AppListAdapter uninstalledAdapter;
	ActivityHelper activityHelper;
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
	ArrayList installedApps = new ArrayList();
	ArrayList uninstalledApps = new ArrayList();
	int tabState = 0;
	static final int installedTab = 0;
	static final int uninstalledTab = 1;
	int moveTarget = 0;
	ScanThread scanner;
	AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);
	AdapterView.OnItemClickListener uninstalledClickListener = new UninstalledItemClickListener(this);
	Handler handler = new ScanHandler(this);
	
	/**
	 * The size is a human-readable string built from the APK file length. installLocation is only
	 * ever "external" or "internal", taken from FLAG_EXTERNAL_STORAGE.
	 */
	private AppInfo buildAppInfo(PackageManager pm, ApplicationInfo ai)
	{
		AppInfo localAppInfo = new AppInfo();
		localAppInfo.packageName = ai.packageName;
		localAppInfo.label = ai.loadLabel(pm).toString();
		localAppInfo.sourceDir = ai.sourceDir;
		localAppInfo.size = Formatter.formatFileSize(this, new File(ai.sourceDir).length());
		if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
		  localAppInfo.installLocation = "external";
		else
		  localAppInfo.installLocation = "internal";
		return localAppInfo;
	}
	
	/**
	 * Returns one ShareItem per checked entry and skips unchecked ones, so an empty or fully
	 * unchecked source gives an empty list. Every element must be an AppInfo. The name is the
	 * label plus ".apk", e.g. "Notes" becomes "Notes.apk".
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
			localShareItem.path = localAppInfo.sourceDir;
			localShareItem.mimeType = "application/vnd.android.package-archive";
			localShareItem.packageName = localAppInfo.packageName;
			localShareItem.name = (localAppInfo.label + ".apk");
			localArrayList.add(localShareItem);
		}
		return localArrayList;
	}
	  
	/**
	 * After the first call this does nothing. The adapter is assigned before refreshList runs
	 * because refreshList calls setCheckedCount on it when the list is not empty.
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
	 * Same one-time creation as the installed list, for the uninstalled tab's adapter.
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
	 * Any tab value other than 0 or 1 is still stored in tabState but leaves all visibility
	 * untouched. Only the uninstalled branch creates its adapter here; the installed adapter is
	 * created in onResume.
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
	        this.showUninstalledList();
	      }
	}
	  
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
	    	Context localContext = this.createPackageContext(paramString, Context.MODE_PRIVATE);
	    	XmlResourceParser localXmlResourceParser = localContext.getAssets().openXmlResourceParser("AndroidManifest.xml");
	    	for (int eventType = localXmlResourceParser.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = localXmlResourceParser.nextToken())
	    	{
	    		if (eventType != XmlResourceParser.START_TAG)
	    			continue;
	    		// matches is a whole-string regex match, so with this pattern it acts like equals.
	    		if (!localXmlResourceParser.getName().matches("manifest"))
	    			return false;
	    		for (int i = 0; i < localXmlResourceParser.getAttributeCount(); i++)
	    		{
	    			if (localXmlResourceParser.getAttributeName(i).matches("installLocation"))
	    			{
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
	  
	/**
	 * The scanner field is replaced without touching any earlier thread; onDestroy can interrupt
	 * only the latest one.
	 */
	private void startScan()
	{
	    scanner = new ScanThread(this, this.handler);
	    scanner.start();
	}
	  
	/**
	 * pos 0 acts on the installed adapter and pos 1 on the uninstalled one, and the adapter for
	 * pos must already exist. Both branches read and write selectAllButton's label, and that label
	 * alone decides whether to check or uncheck all.
	 */
	final void toggleSelectAll(int pos) {
		if (pos == 0) {
			if (context.getString(R.string.select_all).equals(selectAllButton.getText())) {
				installedAdapter.setAllChecked(true);
				selectAllButton.setText(R.string.deselect);
			} else {
				installedAdapter.setAllChecked(false);
				selectAllButton.setText(R.string.select_all);
			}
		} else if (pos == 1) {
			if (context.getString(R.string.select_all).equals(selectAllButton.getText())) {
				uninstalledAdapter.setAllChecked(true);
				selectAllButton.setText(R.string.deselect);
			} else {
				uninstalledAdapter.setAllChecked(false);
				selectAllButton.setText(R.string.select_all);
			}
		}
	}
	  
	/**
	 * Flips moveTarget between 0 and 1; any other value is left as is but the list is still
	 * refreshed. The count in the new label starts at 0.
	 */
	final void toggleMoveTarget() {
		if (moveTarget == 1) {
			moveTarget = 0;
			moveButton.setText("移至SD卡(0)");
		} else if (moveTarget == 0) {
			moveTarget = 1;
			moveButton.setText("移至内存(0)");
		}
		refreshList();
	}
	  
	/**
	 * Starts one uninstall screen per checked installed app. If no activity handles DELETE, only a
	 * stack trace is printed and the loop moves on.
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
	 * At most one settings screen opens: both branches break after the first checked app. SDK 9
	 * and above use the details settings action; SDK 8 uses the Settings component with a "pkg"
	 * extra. Below 8 the loop walks every item and starts nothing.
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
	 * Counts non-system packages whose manifest declares auto or preferExternal. It parses one
	 * manifest per non-system package, so the cost grows with the number of installed packages.
	 */
	final int countExternalApps() {
		PackageManager pm = getPackageManager();
		int n = 0;
		List apps = pm.getInstalledPackages(0);
		for (int i = 0; i<apps.size(); i++) {
			PackageInfo pi= (PackageInfo)apps.get(i);
			// FLAG_SYSTEM is a single low bit, so a set flag gives a positive result here.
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
	 * Clears only the current tab's list and resets its checked count, then reloads on a new
	 * RefreshThread. When the list is not empty, that tab's adapter must already exist.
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
        activityHelper = new ActivityHelper(this, R.drawable.tabbar_baoku_h);
		listStub = (ViewStub) findViewById(R.id.list_stub);
		buttonStub = (ViewStub) findViewById(R.id.button_panel_stub);
		// A ViewStub's layout must be set before inflate is called.
		listStub.setLayoutResource(R.layout.share_app_list);
		buttonPanel = buttonStub.inflate();
		selectAllButton = (Button) buttonPanel.findViewById(R.id.select_all_button);
		selectAllButton.setText(R.string.select_all);
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		uninstalledSelectButton = (Button) buttonPanel.findViewById(R.id.select_uninstal_button);
		uninstalledSelectButton.setText(R.string.select_all);
		uninstalledSelectButton.setOnClickListener(new UninstallSelectClickListener(this));
		uninstallButton = (Button) buttonPanel.findViewById(R.id.uninstall_button);
		uninstallButton.setText("卸载(0)");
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
		startScan();
		uninstalledRadio.setOnClickListener(new UninstalledRadioClickListener(this));
	    Log.d("share_app", "-----------------onCreate-------------");
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityHelper.release();
		// interrupt only sets the flag; the scan stops only if ScanThread checks it.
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
        activityHelper.refresh();
        // Refreshes only when the current tab's adapter exists. On the first resume
        // installedAdapter is null, and showInstalledList then creates it and refreshes once by
        // itself.
        if ((installedAdapter != null && tabState == 0) || 
        		(uninstalledAdapter != null && tabState == 1)) {
        	refreshList();
        }
    	showInstalledList();
    }
}
