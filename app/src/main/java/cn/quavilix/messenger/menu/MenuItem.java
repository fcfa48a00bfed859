package cn.quavilix.messenger.menu;

import android.graphics.drawable.Drawable;

/** An entry of a MenuDialog: its title and icon. */
public class MenuItem {
	String title;
	Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
