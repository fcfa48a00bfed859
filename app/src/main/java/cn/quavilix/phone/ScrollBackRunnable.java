/*
 * Starts SpiritActivity and then finishes the guide, so back from the new screen does not return
 * to it.
 */
package cn.quavilix.phone;

import android.content.Intent;

class ScrollBackRunnable implements Runnable
{
	final GuideActivity activity;
	
	ScrollBackRunnable (GuideActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run()
	{
		Intent intent = new Intent (activity, SpiritActivity.class);
		activity.startActivity(intent);
		
		activity.finish();
	}
}
