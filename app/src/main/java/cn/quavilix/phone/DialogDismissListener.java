/*
 * Click listener that closes the ConfirmDialog it was built with and does nothing else, so the
 * activity keeps running.
 */
package cn.quavilix.phone;

import android.view.View;

/**
 * 点击了取消按钮时关闭对话框.
 * 
 */
final class DialogDismissListener implements View.OnClickListener {
	/** 父对象ＵＩ，不为空 */
	final ConfirmDialog dialog;

	/**
	 * 构造函数
	 * 
	 * @param dialog 父对象ＵＩ，不为空
	 */
	DialogDismissListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
