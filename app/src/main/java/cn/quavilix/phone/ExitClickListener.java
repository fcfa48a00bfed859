/*
 * Dialog button listener that ends the SpiritActivity it holds for any button index passed,
 * without touching the dialog argument itself.
 */
package cn.quavilix.phone;

import android.content.DialogInterface;

/**
 * 点击了退出按钮时候执行的action
 * 
 */
final class ExitClickListener implements DialogInterface.OnClickListener {
	/** 父对象ＵＩ，不为空 */
	final SpiritActivity activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            父对象ＵＩ，不为空
	 */
	ExitClickListener(SpiritActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 点击了退出，则关闭当前activity
		activity.finish();
	}
}
