/*
 * Adapts LoginTask to AuthFragment, keeping the fragment it was built with.
 */
package com.alnora.washere.alert;

class SignUpLoginTask extends
		LoginTask
{

	final AuthFragment signUpFragment;

	SignUpLoginTask(AuthFragment signUpFragment)
	{
		super(signUpFragment);
		this.signUpFragment = signUpFragment;
	}

}
