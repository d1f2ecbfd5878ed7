/*
 * Closes the shared alert dialog held on StartActivity; when built with clearOnDismiss it first
 * pops the fragment back stack and sets StartActivity.isRunning to true, then dismisses the
 * dialog.
 */
package com.alnora.washere.activity;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

	private final boolean clearOnDismiss;

	DismissDialogListener(boolean clearOnDismiss) {
		this.clearOnDismiss = clearOnDismiss;
	}

	@Override
	public void onClick(View v) {
		if (clearOnDismiss) {
			for (int i = 0; i <= StartActivity.fragmentManager.getBackStackEntryCount(); i++)
				StartActivity.fragmentManager.popBackStack();
			StartActivity.isRunning = true;
		}

		StartActivity.alertDialog.dismiss();
		StartActivity.alertDialog = null;
	}
}
