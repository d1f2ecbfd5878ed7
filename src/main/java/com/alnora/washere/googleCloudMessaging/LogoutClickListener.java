/*
 * Handles the OK button of the alert dialog. When built with logout true, it wipes the app's
 * shared preferences and cache directory and then returns to StartActivity. The dialog is
 * dismissed in every case.
 */
package com.alnora.washere.googleCloudMessaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alnora.washere.activity.StartActivity;
import org.apache.commons.io.FileUtils;

import java.io.IOException;

/**
 * Listener for dialog.
 * 	
 *	
 */
class LogoutClickListener implements View.OnClickListener {
	final PlayServicesHelper helper;
	private final boolean logout;

	private final Activity activity ;

	private final Dialog dialog;

	
	/**
	 * Constructor.
	 * 
	 * @param logout
	 *            , if true, log out user and launch the start activity
	 * @param activity
	 *            current activity
	 * @param dialog
	 *            current dialog
	 */
	LogoutClickListener(PlayServicesHelper helper, boolean logout, Activity activity,
			Dialog dialog) {
this.helper = helper;
		this.logout = logout;
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (logout) {
			// commit writes synchronously, so the cleared state is stored before navigation
			// starts.
			activity.getSharedPreferences("wasHere_sharedPreferences", Activity.MODE_PRIVATE).edit().clear().commit();
			try {
				FileUtils.deleteDirectory(activity.getCacheDir());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (java.lang.NullPointerException n) {
			}
			Intent intent = new Intent(activity, StartActivity.class);
			// If StartActivity is already in the back stack, CLEAR_TOP finishes the activities
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
		dialog.dismiss();
	}
}
