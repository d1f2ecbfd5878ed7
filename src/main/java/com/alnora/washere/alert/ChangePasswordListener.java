/*
 * Checks the change-password dialog's three inputs when OK is tapped and, if every check passes,
 * starts the server request and closes the dialog. The entered values are copied into
 * package-visible fields of SettingsFragment, which ChangePasswordTask later reads on its
 * background thread and in its result handler.
 */
package com.alnora.washere.alert;

import android.view.View;
import android.widget.EditText;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;

class ChangePasswordListener implements View.OnClickListener {

	final SettingsFragment fragment;
	
	private final EditText currentPasswordField, newPasswordField, confirmPasswordField;
	
	ChangePasswordListener(SettingsFragment fragment, EditText currentPasswordField, EditText newPasswordField, EditText confirmPasswordField) {
		this.fragment = fragment;
		this.currentPasswordField = currentPasswordField;
		this.newPasswordField = newPasswordField;
		this.confirmPasswordField = confirmPasswordField;
	}
	
	@Override
	public void onClick(View v) {
		// Stored on the fragment instead of in locals because the task reads newPassword from
		// there, both to send it and to save it after success.
		fragment.currentPassword= this.currentPasswordField.getText().toString();
		fragment.newPassword= this.newPasswordField.getText().toString();
		fragment.confirmPassword= this.confirmPasswordField.getText().toString();
		// The checks run in order and only the first failure is shown. For example, a correct
		// current password with new "abc" and confirm "xyz" gets the length message, and the
		// mismatch is never reached.
		if(!fragment.currentPassword.equals(UserSession.session.getPassword())){
			StartActivity.showAlert(this.fragment.getActivity(), "It looks like you entered a slight misspelling of your current password", false);
		}else if(fragment.newPassword.length() < 8) {
			StartActivity.showAlert(this.fragment.getActivity(), "Password should contain atleast 8 characters", false);
		}else if(fragment.currentPassword.equals(fragment.newPassword)){
			StartActivity.showAlert(this.fragment.getActivity(), "New password look like same as current password", false);
		}else if(!fragment.newPassword.equals(fragment.confirmPassword)) {
			StartActivity.showAlert(this.fragment.getActivity(), "Password missmatch", false);
		}else {
			// The dialog is dismissed right after execute(). The task's progress dialog takes its
			// place, and the typed values stay on the fragment.
			new ChangePasswordSubmit(this, this.fragment).execute();
			fragment.changePasswordDialog.dismiss();	
		}
	}
	
	
}
