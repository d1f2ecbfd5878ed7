/*
 * Handles the submit tap in the forgot-password dialog by storing the typed email on the
 * AuthFragment and starting the recovery task.
 */
package com.alnora.washere.alert;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.alnora.washere.activity.StartActivity;

class RecoverPasswordHandler implements OnClickListener
{

	final AuthFragment signUpFragment;

	private final EditText emailField;
	private final Dialog dialog;

	RecoverPasswordHandler(
			AuthFragment signUpFragment,
			EditText emailField, Dialog dialog)
	{
		this.signUpFragment = signUpFragment;
		this.emailField = emailField;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		signUpFragment.recoveryEmail = this.emailField
				.getText().toString();
		// An empty field shows an alert and leaves the dialog open; any other text, even spaces,
		// starts the task and closes it.
		if (!(signUpFragment.recoveryEmail
				.equalsIgnoreCase("")))
		{
			new RecoverPasswordRetryTask(
					this, signUpFragment)
					.execute(new Void[0]);
			this.dialog.dismiss();
		}
		else
			StartActivity.showAlert(
					signUpFragment.getActivity(),
					"Please enter email", false);

	}
}
