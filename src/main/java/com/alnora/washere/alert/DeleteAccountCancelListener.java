/*
 * Closes the delete-account dialog held by the SettingsFragment without sending anything to the
 * server.
 */
package com.alnora.washere.alert;

import android.view.View;

class DeleteAccountCancelListener implements View.OnClickListener {

	final SettingsFragment fragment;
	
	DeleteAccountCancelListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.deleteAccountDialog.dismiss();
	}

}
