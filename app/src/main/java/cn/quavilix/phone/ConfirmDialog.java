/*
 * Confirm dialog that inflates its own layout, wires the exit button to an ExitButtonListener
 * built with this dialog, and wires the ignore button to a DialogDismissListener that only
 * dismisses it.
 */
package cn.quavilix.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

class ConfirmDialog extends AlertDialog{
	final SpiritActivity activity;
	protected ConfirmDialog(SpiritActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.myalertdialog, null);
		setContentView(view);
		// Both ids must exist in the inflated layout, or setting the listeners below fails on
		// null.
		Button exitButton = (Button) view.findViewById(R.id.exitButton);
		Button ignoreButton = (Button) view.findViewById(R.id.ignoreButton);

		exitButton.setOnClickListener(new ExitButtonListener(this));
		ignoreButton.setOnClickListener(new DialogDismissListener(this));
		
	}
}
