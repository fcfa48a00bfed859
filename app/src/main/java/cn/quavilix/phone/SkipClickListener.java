/*
 * Moves the guide back one screen per click. On screen 0 the click does nothing.
 */
package cn.quavilix.phone;

import android.view.View;

final class SkipClickListener implements View.OnClickListener
{
	final GuideActivity activity;
	SkipClickListener(GuideActivity act)
	{
		this.activity = act;
	}
	@Override
	public void onClick(View v)
	{
		if (ImageScrollView.currentScreen > 0)
			activity.scrollView.scrollToScreen (ImageScrollView.currentScreen - 1);
	}
}
