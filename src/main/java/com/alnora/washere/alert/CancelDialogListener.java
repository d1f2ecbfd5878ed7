/*
 * Click handler that dismisses the dialog it was built with whenever the bound view is clicked;
 * nothing else changes.
 */
package com.alnora.washere.alert;

import android.app.Dialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
	final AuthFragment fragment;
	private final Dialog dialog;

	CancelDialogListener(AuthFragment fragment, Dialog dialog) {
	this.fragment = fragment;
	this.dialog = dialog;
}

	@Override
	public void onClick(View v) {
	dialog.dismiss();
}
}
