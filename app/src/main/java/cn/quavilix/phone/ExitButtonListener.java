/*
 * Handles the exit button: it dismisses the confirm dialog first, then finishes the activity the
 * dialog holds.
 */
package cn.quavilix.phone;

import android.view.View;

/**
 * 点击了退出按钮时关闭对话框和当前activity.
 */
final class ExitButtonListener implements View.OnClickListener {
	/** 父对象ＵＩ，不为空 */
	final ConfirmDialog dialog;

	ExitButtonListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		dialog.activity.finish();
	}
}
