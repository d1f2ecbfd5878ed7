package com.alnora.washere.alert;

/**
 * Implemented by the activity hosting LicenseFragment, and checked there in onAttach.
 */
public interface SignUpCallback
{
	
	/**
	 * Called when the user accepts the license opened from the sign-up screen, so the sign-up screen can
	 * do corresponding action.
	 */
	void onLicenseAccepted();
}
