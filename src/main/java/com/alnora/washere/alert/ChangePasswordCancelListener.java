/*
 * Closes the change-password dialog held by the SettingsFragment without reading its fields or
 * contacting the server.
 */
package com.alnora.washere.alert;

import android.view.View;

class ChangePasswordCancelListener implements View.OnClickListener {

	final SettingsFragment fragment;
	
	ChangePasswordCancelListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.changePasswordDialog.dismiss();
	}

}
