package com.alnora.washere.alert;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * OK-button handler for the alert info dialog. It dismisses only the dialog it was given.
 */
class DismissDialogListener2 implements OnClickListener {
	private final Dialog dialog;
	final AlertItemClickListener listener;

	DismissDialogListener2(AlertItemClickListener listener, Dialog d) {
		this.listener = listener;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
