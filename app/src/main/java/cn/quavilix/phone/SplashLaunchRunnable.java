/*
 * Starts SpiritActivity and finishes the splash screen when run, unless the back key has already
 * set exitRequested.
 */
package cn.quavilix.phone;

import android.content.Intent;

class SplashLaunchRunnable implements Runnable
{
	final SplashActivity activity;
	SplashLaunchRunnable(SplashActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run()
	{
		if (!activity.exitRequested)
		{
			Intent intent = new Intent(activity,SpiritActivity.class);
			if (intent != null)
			{
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}
};
