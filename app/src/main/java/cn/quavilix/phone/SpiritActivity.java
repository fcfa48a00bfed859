/*
 * Main screen for the server. It shows whether IJettyService is running, the address and password
 * to reach it, and wires both buttons to their listeners. onResume checks external storage,
 * registers the UI-update receiver, starts the services when they are not running, then calls
 * updateUi, which repaints the status views according to the network type. The static
 * stopRequested and webStatus flags carry state from onResume into updateUi. The back key goes
 * through confirmExit, and the options menu opens help, another app or the about screen.
 */
package cn.quavilix.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavilix.phone.network.IpBroadcaster;
import cn.quavilix.phone.network.NetworkUtil;
import cn.quavilix.phone.network.ServiceManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.eclipse.jetty.util.log.Log;
import org.mortbay.ijetty.log.AndroidLog;

public class SpiritActivity extends Activity
{
    Button mainButton;
    Button secondButton;
    
    TextView titleText;
    TextView statusText;
    TextView ipLabel;
    TextView urlText;
    TextView passwordLabel;
    TextView passwordText;
    TextView stateText;
    TextView statusLabel;
    
    ImageView iconView;
    Context appContext;
	/**
	 * onResume sets this to 0 when it has just started the services and to 1 when they were
	 * already running. Being static, it is shared by every instance.
	 */
	public  static int webStatus=0;
	/**
	 * Turns off Jetty XML validation and routes Jetty logging to AndroidLog once per class load.
	 * These are the same settings SplashActivity's static block makes.
	 */
	static
	{
		System.setProperty("org.eclipse.jetty.xml.XmlParser.Validating","false");
		System.setProperty("org.eclipse.jetty.util.log.class","org.mortbay.ijetty.AndroidLog");
		Log.setLog(new AndroidLog());
	}
     
    private ConfirmDialog notInstalledDialog;
    /**
     * Creates the dialog on first use and reuses it afterwards. show is skipped while the dialog
     * is already up, so repeated launch failures never stack dialogs.
     */
    private void showNotInstalledDialog(){
		if (notInstalledDialog == null)
			notInstalledDialog = new ConfirmDialog(this, appContext);

		if (!notInstalledDialog.isShowing())
			notInstalledDialog.show();
    }
    /**
     * While IJettyService runs, leaving is handed to ClearCacheDialog. Otherwise the services stop
     * and the activity finishes at once.
     */
    private void confirmExit(){
		if (ServiceManager.isServiceRunning(this, IJettyService.class.getName())) {
			new ClearCacheDialog(this,this).show();
		} else {
			ServiceManager.stopServices(this);
			finish();
		}
	}
    /**
     * While true, updateUi shows the stopping status and leaves mainButton untouched. onResume
     * sets it true right after starting the services and false when they were already running.
     */
    public static boolean stopRequested=false;
    public void updateUi(long now,String from,int webstatus)
	{
    	android.util.Log.i("IServer", "---updateUIOnTime--now=" + now + ",from=" + from + ",webstatus=" + webstatus);
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences( appContext );
		// A stored "0", which is also the default when the key is unset, is shown as blank.
		String pwd = prefs.getString( "iepassword", "0" );
		if ("0".equalsIgnoreCase(pwd)) {
			pwd = "";
		}
		int networkType=NetworkUtil.getNetworkType(appContext);
		if (networkType == 1) {
			stateText.setText(R.string.wifi_status);
			ipLabel.setText(R.string.wifistatus2);
			// 0 is View.VISIBLE.
			ipLabel.setVisibility(0);
			passwordLabel.setVisibility(0);
			passwordText.setVisibility(0);
			if (ServiceManager.isServiceRunning(appContext, IJettyService.class.getName())) {
				iconView.setBackgroundResource(R.drawable.online);
				statusLabel.setText(R.string.status_running);
				ipLabel.setText(R.string.wifistatus6);
				urlText.setText("http://" + NetworkUtil.getLocalIp(appContext) + ":2012");
				passwordLabel.setVisibility(0);
				passwordText.setText(pwd);
				if (stopRequested) {
					statusLabel.setText(R.string.status_stopping);
				} else {
					mainButton.setBackgroundResource(R.drawable.btn_green);
					mainButton.setTextColor(getResources().getColor(R.color.white));
					mainButton.setText(R.string.btn_stop);
					mainButton.setEnabled(true);
				}
				// Passes "online" to IpBroadcaster.broadcastIp on every refresh in this case, not
				// only on a change.
				IpBroadcaster.broadcastIp(appContext,"online");
			} else {
				iconView.setBackgroundResource(R.drawable.offline);
				statusLabel.setText(R.string.status_notrunning);
				ipLabel.setText("");
				urlText.setText("");
				passwordLabel.setVisibility(View.GONE);
				passwordText.setText("");
				if (stopRequested) {
					statusLabel.setText(R.string.status_stopping);
				} else {
					mainButton.setBackgroundResource(R.drawable.btn_red);
					mainButton.setTextColor(getResources().getColor(R.color.black));
					mainButton.setText(R.string.btn_start);
					mainButton.setEnabled(true);
				}
			}
		} else if (networkType == 2) {
			stateText.setText(R.string.mobile_status);

			ipLabel.setText(R.string.mobilestatus1);
			if (ServiceManager.isServiceRunning(appContext, IJettyService.class.getName())) {
				iconView.setBackgroundResource(R.drawable.charging);
				statusLabel.setText(R.string.status_3gstarted);
				ipLabel.setText(R.string.mobilestatus1);
				urlText.setText(R.string.mobilestatus2);
				passwordLabel.setVisibility(0);
				passwordText.setText(pwd);
				// Together with the two lines after it, this leaves the IP and password rows
				// hidden in the mobile running case, even though passwordLabel was just made
				// visible.
				ipLabel.setVisibility(View.GONE);
				passwordLabel.setVisibility(View.GONE);
				passwordText.setVisibility(View.GONE);
				if (stopRequested) {
					statusLabel.setText(R.string.status_stopping);
				} else {
					mainButton.setBackgroundResource(R.drawable.btn_green);
					mainButton.setTextColor(getResources().getColor(R.color.white));
					mainButton.setText(R.string.btn_stop);
					mainButton.setEnabled(true);
				}
			} else {
				iconView.setBackgroundResource(R.drawable.battery);
				statusLabel.setText(R.string.status_notrunning);
				ipLabel.setText("");
				urlText.setText("");
				passwordLabel.setVisibility(View.GONE);
				passwordText.setText("");
				if (stopRequested) {
					statusLabel.setText(R.string.status_stopping);
				} else {
					mainButton.setBackgroundResource(R.drawable.btn_red);
					mainButton.setTextColor(getResources().getColor(R.color.black));
					mainButton.setText(R.string.btn_start);
					mainButton.setEnabled(true);
				}
			}
		}
		
	}
	/**
	 * True only in the MEDIA_MOUNTED state, so a read-only mount counts as not mounted.
	 */
	public boolean isSdCardMounted(){
		return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState());
	}
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
                
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spirit);

        appContext=this;
        
        mainButton = (Button)findViewById(R.id.main_btn);
        secondButton = (Button)findViewById(R.id.setting_btn);
        statusText = (TextView)findViewById(R.id.status_txt);
        passwordText = (TextView)findViewById(R.id.password_txt);
        passwordLabel = (TextView)findViewById(R.id.password);
        ipLabel = (TextView)findViewById(R.id.ip_txt);
        urlText = (TextView) findViewById(R.id.url_msg);
        // statusLabel and statusText are bound to the same view, so text set through either one
        // shows in the same place.
        statusLabel = (TextView)findViewById(R.id.status_txt);
        iconView = (ImageView) findViewById(R.id.serverRunningIcon);
        stateText=(TextView) findViewById(R.id.state_txt);
		secondButton.setOnClickListener(new WifiSettingsClickListener(this));
        mainButton.setOnClickListener(new ServerToggleListener(this));
        // Also registered in onResume (setupReceiver in onRestart), and onStop unregisters both.
        if (serviceReceiver == null) {
			serviceReceiver = new WebStatusReceiver(this);
			registerReceiver(serviceReceiver,new IntentFilter("UPDATE_UI_ACTION"));
			android.util.Log.i("IServer", "---serviceReceiver=" + serviceReceiver);
		}
        if (this.setupReceiver == null) {
        	setupReceiver=new ServerStoppedReceiver(this);
        	registerReceiver(setupReceiver,new IntentFilter("setup.ok"));
		}
        titleText=(TextView) findViewById(R.id.titleLabel1);
        titleText.setText("连接电脑");
        MobclickAgent.onError(this);
		// update
		UmengUpdateAgent.update(this);
        
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 builds the version dialog from versionName, the UMENG_CHANNEL metadata value and
		// the local IP. A failed package lookup leaves the channel empty. Other ids get the
		// default handling.
		switch (id) {
		case 0:
			String version = "", channelString = "";
			try {
				PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0);
				if (packageInfo != null) {
					version = packageInfo.versionName;
				}
				ApplicationInfo appInfo = this.getPackageManager()
						.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				channelString = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				channelString = "";
			}
			String title ="版本信息(" + channelString + ")";
			String message = "安豆苗版本:" + version + "\n" 
					+ "IP地址:" + NetworkUtil.getLocalIp(this)
					+ "\n" 
					+ "论坛:bbs.forum.example";
			dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
					.setPositiveButton(R.string.exit_ok, new IgnoreClickListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are the cases that onOptionsItemSelected switches on, so the two
		// methods must stay in step.
		SubMenu item1 = menu.addSubMenu(0, 0, 0, R.string.message_help);
		item1.setIcon(R.drawable.help);
		SubMenu item2 = menu.addSubMenu(0, 1, 0, R.string.message_home);
		item2.setIcon(R.drawable.home);
		SubMenu item3 = menu.addSubMenu(0, 2, 0, R.string.message_about);
		item3.setIcon(R.drawable.download);
		return true;
	}
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes only through confirmExit, so that its dialog decides; other keys go to super.
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:{
				confirmExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		android.util.Log.d("test", "-------------onNewIntent-------------spirit----");
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case 1:
			// Opens another package's launcher activity by explicit component. If that app is
			// absent, startActivity throws ActivityNotFoundException and the not-installed dialog
			// is shown instead.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(
					"cn.andouya",
					"cn.quavilix2.messenger.SplashActivity"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showNotInstalledDialog();
			}
			break;
		case 2:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			break;
		}
		// Returns true for any id, so every selection counts as handled.
		return true;
	}

    
    @Override
   	protected void onPause()
   	{
   		super.onPause();
   		// Pairs with MobclickAgent.onResume in onResume.
   		MobclickAgent.onPause(this);
   	}
    
    @Override
	protected void onResume()
	{
		// Without mounted external storage, only the ExitClickListener dialog is shown. No
		// receiver is registered, no service is started and updateUi is not called.
		if(!isSdCardMounted()){
			new AlertDialog.Builder(this).setTitle(R.string.fu_cardmessage)
			.setMessage(R.string.fu_cardContent)
			.setPositiveButton(R.string.fu_cardOk, new ExitClickListener(this)).show();
		}else{
	        if (serviceReceiver == null) {
				serviceReceiver = new WebStatusReceiver(this);
				registerReceiver(serviceReceiver,new IntentFilter("UPDATE_UI_ACTION"));
				android.util.Log.i("IServer", "---serviceReceiver=" + serviceReceiver);
			}else{
				// An existing receiver is registered again on each resume, because onStop
				// unregisters it.
				registerReceiver(serviceReceiver,new IntentFilter("UPDATE_UI_ACTION"));
			}
			// After starting the services, the button is greyed and made unclickable.
			// stopRequested is set, so updateUi below leaves that button alone and shows the
			// stopping status.
			if (!ServiceManager.isServiceRunning(appContext, IJettyService.class.getName())) {
				ServiceManager.startServices(appContext);
				mainButton.setText(R.string.status_stopping);
				mainButton.setBackgroundResource(R.drawable.btn_gray);
				mainButton.setClickable(false);
				stopRequested = true;
				webStatus = 0;
				
				iconView.setBackgroundResource(R.drawable.offline);
				statusLabel.setText(R.string.status_notrunning);
				ipLabel.setText("");
				urlText.setText("");
				passwordLabel.setVisibility(View.GONE);
				passwordText.setText("");
				
				android.util.Log.i("IServer", "IJetty.ononResume.. ServiceHelper.startAllService=" + appContext + ",IJetty.mWebstatus=" + webStatus);
			} else {
				// Already running: clearing stopRequested lets updateUi repaint mainButton as the
				// green stop button.
				mainButton.setClickable(true);
				stopRequested = false;
				webStatus = 1;
				android.util.Log.i("IServer", "IJetty.ononResume..IJetty.mWebstatus=" + webStatus);
			}
			updateUi(System.currentTimeMillis(), "onResume", webStatus);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
    @Override
	protected void onStart() {
		super.onStart();
	}
    /** Coming back after onStop, which unregistered it. */
    @Override
	protected void onRestart() {
		super.onRestart();
		registerReceiver(setupReceiver, new IntentFilter("setup.ok"));
	}
    @Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and that exception is logged here. Both calls share one try, so if the first
		// throws, setupReceiver stays registered.
		try {
			if (serviceReceiver != null)
				unregisterReceiver(serviceReceiver);
			if (this.setupReceiver!=null) {
				unregisterReceiver(setupReceiver);
			}
		} catch (IllegalArgumentException e) {
			android.util.Log.e("IServer", " context.unregisterReceiver(serviceReceiver) e=" + e);
		}
	}
    /**
     * Listens for "UPDATE_UI_ACTION".
     */
    public WebStatusReceiver serviceReceiver;
    /**
     * Listens for "setup.ok".
     */
    public ServerStoppedReceiver setupReceiver;
    
}
