/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
 * served on Maven Central): the stand-in services are always present, so the check reports
 * SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Fixed SUCCESS; the real check reports missing or outdated services.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * The stand-in has no services the user could install or enable, so no error is recoverable.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
