/*
 * Prepares the on-disk layout for the embedded Jetty server on a worker thread. It creates the
 * jetty and storage directories, copies webdefault.xml, realm.properties and the keystore from raw
 * resources into etc, and unpacks each bundled .war into webapps. Files are rewritten when
 * SplashActivity.isUpdateNeeded returns true or when a .update file exists in the jetty directory.
 * Progress goes to the handler as a percentage in Message.arg1. The version code is stored at the
 * end, so the next launch no longer counts as an update.
 */
package cn.quavilix.phone;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jetty.util.IO;

class FileSetupThread extends Thread
{
    final SplashActivity activity;
    
    private Handler handler;
    public FileSetupThread(SplashActivity activity,Handler handler) 
    {
		super();
		this.activity = activity;
		this.handler = handler;
	}
    
    /**
     * Sends one message per call, with the percentage in arg1 and no what code. The handler
     * processes it on its own Looper's thread, not on this one.
     */
    public void  reportProgress (int progress)
    {
        Message msg = handler.obtainMessage();
        msg.arg1 = progress;
        handler.sendMessage(msg);
	}

	@Override
    public void run()
    {
		// Gives this worker thread a Looper before any setup runs. Looper.loop at the end then
		// keeps the thread in that message loop after the work is done.
		Looper.prepare();
    	// Read once here. The .update tag below can only turn this on, never off.
    	boolean update = activity.isUpdateNeeded();

    	// Make main directories
    	File jettyDir = SplashActivity.jettyDir;
    	File appDir = SplashActivity.appDir;
    	File ringtonesDir = SplashActivity.ringtonesDir;
    	File wallpaperDir = SplashActivity.wallpaperDir;
    	
		// The .update tag is checked only when the directory already existed, since a directory
		// made just now cannot hold it.
		if (!jettyDir.exists())
		{
			boolean created = jettyDir.mkdirs();
			Log.i("splash", "Made " + SplashActivity.jettyDir + ": " + created);
		}
		else
		{
			Log.i("splash", SplashActivity.jettyDir + " exists");
			// An .update tag in the jetty directory forces an update
			File updateTag = new File (jettyDir, ".update");
			if (updateTag.exists())
			{
				Log.i("splash", "Always Update tag found " + updateTag);
				update = true;
			}
		}
		
        reportProgress(5);
		
		if (!ringtonesDir.exists()) {
			boolean created = ringtonesDir.mkdirs();
			Log.i("splash", "Made " + SplashActivity.ringtonesDir + ": "
					+ created);
		}
		if (!wallpaperDir.exists()) {
			boolean created = wallpaperDir.mkdirs();
			Log.i("splash", "Made " + SplashActivity.wallpaperDir + ": "
					+ created);
		}
		if (!appDir.exists())
		{
			boolean created = appDir.mkdirs();
			Log.i("splash", "Made " + SplashActivity.appDir + ": " + created);
		}
		
		
		// Each subfolder of appDir is made only if missing. A failed mkdirs is only logged and
		// setup goes on.
		String[] wellKnownDirs = { 
				"ebooks",
				"contacts",
				"messages",
				"call",
				"bookmarks",
				"apps",
				"images",
				"audio",
				"video",
				"resourceapps",
				"resourcemusic",
				"resourcering",
				"resourcewallpaper"};
		for (String dirName : wellKnownDirs) {
			File newDir = new File(appDir, dirName);
			if (!newDir.exists()) {
				boolean created = newDir.mkdirs();
				Log.i("splash", "Made " + newDir + ": " + created);
			}
		}
		
	
		// Ensure tmp dir exists
		File tmpDir = new File (jettyDir, "tmp");
		if (!tmpDir.exists())
		{
			boolean created = tmpDir.mkdirs();
			Log.i("splash", "Made " + tmpDir + ": " + created);
		}
		else
			Log.i("splash", tmpDir + " exists");
		
		
		// Ensure webapps dir exists
		File webappsDir = new File (jettyDir, "webapps");
		if (!webappsDir.exists())
		{
			boolean created = webappsDir.mkdirs();
			Log.i("splash", "Made " + webappsDir + ": " + created);
		}
		else
			Log.i("splash", webappsDir + " exists"); 
		
		// Ensure etc dir exists
		File etcDir = new File (jettyDir, "etc");
		if (!etcDir.exists())
		{
			boolean created = etcDir.mkdirs();
			Log.i("splash", "Made " + etcDir + ": " + created);
		}
		else
			Log.i("splash", etcDir + " exists");
	
		reportProgress(10);
		
		// Load the default webdefault.xml if there isn't one 
		// or we are updating to a new version - always replace webdefault.xml
		File webdefault = new File (etcDir, "webdefault.xml");
		// A copy failure is caught and logged, and the steps that follow still run.
		if (!webdefault.exists() || update)
		{
		    //Copy in the default webdefault.xml
		    try
		    {
		        IO.copy(activity.getResources().openRawResource(R.raw.webdefault), new FileOutputStream (webdefault));
		        Log.i("splash", "Loaded webdefault.xml");   
		    }
		    catch (Exception e)
		    {
		        Log.e("splash", "Error loading webdefault.xml", e);
		    }
		}
		
		reportProgress(20);
		
		// Load the default realm.properties if there isn't one or we are updating to a 
		// new version - always replace realm.properties
		File realmProperties = new File (etcDir, "realm.properties");
		if (!realmProperties.exists() || update)
		{
		    try
		    {   
		        IO.copy(activity.getResources().openRawResource(R.raw.realm), new FileOutputStream (realmProperties));
		        Log.i("splash", "Loaded realm.properties");     
		    }
		    catch (Exception e)
		    {
		        Log.e("splash", "Error loading realm.properties", e);
		    }
		}
		
		reportProgress(30);
		
		// Load the default keystore if there isn't one
		// or we are updating to a new version - always replace keystore
		File keystore = new File (etcDir, "keystore");
		if (!keystore.exists() || update)
		{
			try 
			{
				IO.copy(activity.getResources().openRawResource(R.raw.keystore), new FileOutputStream (keystore));
				Log.i("splash", "Loaded keystore");
			}
			catch (Exception e)
			{
				Log.e("splash", "Error loading keystore", e);
			}
		}
		
		reportProgress(35);

		
		// Ensure contexts dir exists
		File contexts = new File (jettyDir, "contexts");
		if (!contexts.exists())
		{
			boolean created = contexts.mkdirs();
			Log.i("splash", "Made " + contexts + ": " + created);
		}
		else
			Log.i("splash", contexts + " exists");
		
		reportProgress(40);

		// Each of the eight webapps below adds 5, so progress reads 45 after the first and 80
		// after the last, before the final jump to 100.
		int progress = 40;
		
		String[] webapps = {"ebooks", "contacts","apps", "hello", "images", "messages", "audio","video"};
		
		for (String s : webapps)
		{
			progress = progress + 5;
			
			File webapp = new File (webappsDir, s);
			if (update)
			{
				// On update the old copy goes first, so the emptiness check below installs it
				// again.
				WebAppUtil.delete(webapp);
				Log.i("splash", "----Cleaned <" + s + "> webapp for update");
			}   
		
		    // Installs when the folder is missing, cannot be listed (list returns null for a
		    // non-directory), or is empty. A folder holding any entry is left alone.
		    if (!webapp.exists() || webapp.list() == null || webapp.list().length == 0)
			{
			    //Copy the webapp over from assets
		        InputStream is = activity.getClassLoader().getResourceAsStream(s.trim()+".war");
		        String context = "/"+s.trim();
		        String name = s.trim();
		        // The hello app is mounted at the server root: context / with directory name root.
		        // Every other app uses /name for both.
		        if("hello".equalsIgnoreCase(s)){
		        	context="/";
		        	name="root";
		        	Log.d("splash", "webappsDir=" + webappsDir+",webAppName=root");
		        }
		        WebAppUtil.install(is, context,webappsDir,name, false);
				Log.i("splash", "Loaded <" + s + "> webapp");
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			reportProgress(progress);
		}
		
		reportProgress(100);
		
		// Storing the running version makes isUpdateNeeded return false until a newer version is
		// installed. Nothing is stored when packageInfo is null.
		if (activity.packageInfo != null)
			activity.storeVersionCode(activity.packageInfo.versionCode);
		Looper.loop();
    }
}
