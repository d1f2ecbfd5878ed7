/*
 * Copies the dialog's email into the fragment, starts a ResendActivationSubmitTask with it and
 * dismisses the dialog without waiting for the reply.
 */
package com.alnora.washere.alert;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class RecoverPasswordClickListener implements View.OnClickListener {

	final AuthFragment fragment;
    private final EditText emailField;
    private final Dialog dialog;

    RecoverPasswordClickListener(AuthFragment fragment, EditText recoverPasswordEmailField, Dialog dialog) {
		this.fragment = fragment;
		emailField = recoverPasswordEmailField;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Set before execute because the task reads recoveryEmail from the fragment on its
		// background thread.
		this.fragment.recoveryEmail = emailField.getText().toString();
		
		ResendActivationSubmitTask resendActivation = new ResendActivationSubmitTask(
				this, fragment);
		resendActivation.execute(new Void[0]);
		
		dialog.dismiss();
	}
}
