/*
 * Splash screen that decides whether first-run or upgrade setup is needed. It compares the running
 * versionCode with the one stored in default preferences. When setup is needed, it starts
 * FileSetupThread, which reports progress to the handler. Otherwise it hides the progress views
 * and opens SpiritActivity after 500 ms through SplashLaunchRunnable. The static directory paths
 * are shared with FileSetupThread, and exitRequested lets the back key cancel a pending launch.
 */
package cn.quavilix.phone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.eclipse.jetty.util.log.Log;
import org.mortbay.fileop.DouMiaoUtil;
import org.mortbay.ijetty.log.AndroidLog;

public class SplashActivity extends Activity
{
	/**
	 * Paths that FileSetupThread creates. The last three sit under external storage.
	 */
	public static final File jettyDir = new File (DouMiaoUtil.__JETTY_DIR_STRING);
	public static final File appDir = new File(Environment.getExternalStorageDirectory(), "quavilix");
	public static final  File ringtonesDir = new File(Environment.getExternalStorageDirectory(), "ringtones");
	public static final  File wallpaperDir = new File(Environment.getExternalStorageDirectory(), "wallpaper");
	/**
	 * Set in onCreate and left null if the package lookup fails. isUpdateNeeded and
	 * FileSetupThread both read it.
	 */
	PackageInfo packageInfo;
	ProgressBar progressBar;
	TextView messageView;
	private Thread initThread;
	
	Handler handler = new SplashHandler(this);
	boolean exitRequested = false;
	
	static
	{
		System.setProperty("org.eclipse.jetty.xml.XmlParser.Validating","false");
		System.setProperty("org.eclipse.jetty.util.log.class","org.mortbay.ijetty.AndroidLog");
		Log.setLog(new AndroidLog());
	}

	/**
	 * Saves the version code, plus the UMENG_CHANNEL metadata as whoMarket, with a synchronous
	 * commit. A failed lookup stores an empty channel. FileSetupThread calls this from its worker
	 * thread.
	 */
	final void storeVersionCode(int versionCode) {
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(this);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("versionCode", versionCode);
		
		String whoMarket = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			whoMarket = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		editor.putString("whoMarket", whoMarket);
		editor.commit();
		android.util.Log.d("splash", "setStoredAndouVersion versionCode=" + versionCode
				+ ",whoMarket=" + whoMarket);
	}
    public void startInitialization()
    {
    	initThread = new FileSetupThread(this,handler);
    	initThread.start();
    }
	
    /**
     * The stored value defaults to 0, so a first install counts as an update. For example, running
     * 12 against stored 11 gives true, 12 against 12 gives false, and a downgrade also gives
     * false.
     */
    public boolean isUpdateNeeded ()
    {
		int runningApkVersionCode = packageInfo.versionCode;
		int savedVersionCode =
			PreferenceManager.getDefaultSharedPreferences(this).getInt("versionCode", 0);
		android.util.Log.d("splash", "isUpdateNeeded  runningApkVersionCode="+runningApkVersionCode+",savedVersionCode="+savedVersionCode);
		if ( runningApkVersionCode > savedVersionCode){
			return true;
		}
		return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        exitRequested = false;
        
        setProgressBarVisibility(true);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.message);
        
        try
        {
            packageInfo = getPackageManager().getPackageInfo(getPackageName() , 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            android.util.Log.e("splash", "Unable to determine running i-jetty version");
        }
        MobclickAgent.onError(this);
        
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Interrupts a setup thread that may still be running when the screen is destroyed.
    	if (initThread != null)
    		initThread.interrupt();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:{
				exitRequested = true;
				finish();
				break;
			}
		}
		// Every key is consumed here, not just back.
		return true;
	}

    @Override
   	protected void onPause()
   	{
   		super.onPause();
   	}
    
    @Override
	protected void onResume()
	{
		super.onResume();
		
		if (this.isUpdateNeeded() )
		{
			// A setup still running from an earlier resume goes on; none starts beside it.
			if (initThread == null || !initThread.isAlive())
				startInitialization();
		}
		else
		{
			findViewById(R.id.horizontal_bar).setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
			// Nothing to set up, so SpiritActivity opens after 500 ms unless back is pressed
			// during that time.
			handler.postDelayed(new SplashLaunchRunnable(this), 500);
		}
	}

    
}
