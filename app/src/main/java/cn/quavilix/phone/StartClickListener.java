/*
 * Advances the guide one screen per click. On screen 3 it resets currentScreen to 0 and posts
 * ScrollBackRunnable to leave the guide.
 */
package cn.quavilix.phone;

import android.view.View;

final class StartClickListener implements View.OnClickListener
{
	final GuideActivity activity;
	StartClickListener (GuideActivity act)
	{
		activity = act;
	}
	@Override
	public void onClick(View v)
	{
		if (ImageScrollView.currentScreen == 3)
		{
		    ImageScrollView.currentScreen = 0;
			activity.handler.post (new ScrollBackRunnable(activity));
		}
		else
			activity.scrollView.scrollToScreen (ImageScrollView.currentScreen + 1);
	}
}
