/*
 * Dialog button listener that takes no action on click; the stored activity is kept but never read
 * here.
 */
package cn.quavilix.phone;

import android.content.DialogInterface;

/**当点击取消时的处理类
 * 
 *
 */
final class IgnoreClickListener implements DialogInterface.OnClickListener {
	/** 父对象ＵＩ，不为空 */
	final SpiritActivity activity;

	IgnoreClickListener(SpiritActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 点击了取消，则什么不都不做
	}
}
