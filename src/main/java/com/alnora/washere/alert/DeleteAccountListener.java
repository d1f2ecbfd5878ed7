/*
 * Confirms a typed password against the session before starting account deletion. On a match it
 * stores the password on the fragment for DeleteAccountTask, starts the request, and closes the
 * dialog. On a mismatch it only shows an alert and leaves the dialog open for another try.
 */
package com.alnora.washere.alert;

import android.view.View;
import android.widget.EditText;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;

class DeleteAccountListener implements View.OnClickListener {

	final SettingsFragment fragment;
	private final EditText passwordField;
	
	DeleteAccountListener(SettingsFragment fragment, EditText passwordField) {
		this.fragment = fragment;
		this.passwordField = passwordField;
	}
	
	@Override
	public void onClick(View v) {
		// Kept on the fragment because DeleteAccountTask sends this field as the password.
		fragment.deletePassword= this.passwordField.getText().toString();
		if(!fragment.deletePassword.equals(UserSession.session.getPassword())){
			StartActivity.showAlert(this.fragment.getActivity(), "It looks like you entered a slight misspelling of your password", false);
		}else {
			new DeleteAccountSubmit(this, this.fragment).execute();
			fragment.deleteAccountDialog.dismiss();
		}
	}
	
}
