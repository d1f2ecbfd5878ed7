/*
 * Click handler whose only effect is to dismiss the dialog passed to its constructor when the
 * bound view is clicked.
 */
package com.alnora.washere.alert;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final AuthFragment fragment;
	private final Dialog dialog;

	DismissDialogListener(AuthFragment fragment, Dialog dialog) {
	this.fragment = fragment;
	this.dialog = dialog;
}

	@Override
	public void onClick(View v) {
	dialog.dismiss();
}
}
