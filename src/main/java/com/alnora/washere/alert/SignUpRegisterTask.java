/*
 * Adapts SignUpTask to AuthFragment, keeping the fragment it was built with.
 */
package com.alnora.washere.alert;

class SignUpRegisterTask extends
		SignUpTask
{

	final AuthFragment signUpFragment;

	SignUpRegisterTask(AuthFragment signUpFragment)
	{
		super(signUpFragment);
		this.signUpFragment = signUpFragment;
	}
}
