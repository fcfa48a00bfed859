package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng self-update check, an outside service that is not rebuilt: it finds no
 * update.
 */
public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
