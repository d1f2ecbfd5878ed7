package com.alnora.washere.googleCloudMessaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.font.FontProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.washere.R;

import java.io.InputStream;

/**
 * Helper functions for using Google Play Services for GCM.
 *
 * <p>Sample usage:
 * 
 * <pre class="prettyprint">
 * helper = new PlayServicesHelper(this);
 * </pre>
 */
public class PlayServicesHelper {

  String regId;
  Activity activity;
  GoogleCloudMessaging gcm;
  InputStream responseStream = null;
	StringBuilder responseBuilder = null;
	String pendingRegId;
	String deviceId;
	String responseJson;

  public PlayServicesHelper(Activity activity ) {
	  
    this.activity = activity;
    // Registration starts in the constructor, so it may show a dialog, finish the activity or
    // start background work.
    initRegistration();
  }
  
  
  
  
  
  /**
   * To display alert dialog.
   * 
   * @param msg
   *            to display
   * @param flag
   *            if true, display logout option
   * @param currentActivity
   *            current activity
   */
	final void showErrorDialog(final Activity currentActivity, String msg,final boolean flag) {
		// A NullPointerException anywhere while building the dialog is swallowed, and no dialog is
		// shown.
		try{
		FontProvider font = new FontProvider(currentActivity);
		final Dialog dialog = new Dialog(currentActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_for_alert);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setTypeface(font.getHeadingTypeface());
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setTypeface(font.getBodyTypeface());
		message.setText(msg);
		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		okButton.setTypeface(font.getHeadingTypeface());
		// flag decides whether OK also logs the user out.
		okButton.setOnClickListener(new LogoutClickListener(this, flag, currentActivity,
				dialog));
		// Touches outside do not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.show();
	}catch(java.lang.NullPointerException n){
		
	}
	}
  
  /**
   * Sends the registration Id to application server.
   */
	final void subscribe(String deviceRegId) {
		Log.d("PlayServicesHelper", "subscribing...");
		 TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		 
		 String androidId;
		 // The telephony device id is preferred; ANDROID_ID is used when it is null.
		 if(tManager.getDeviceId()!=null){
		   androidId = tManager.getDeviceId();
		 }else{
		   androidId = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
		 }
		// pendingRegId is the id the server task posts and, on success, the one stored.
		pendingRegId = deviceRegId;
		deviceId=androidId;
		new ServerRegisterTask(this).execute();
	}

  /**
   * Starts the registration process for GCM.
   */
  private void initRegistration() {
    if (checkPlayServices()) {
      gcm = GoogleCloudMessaging.getInstance(activity);
      regId = getStoredRegistrationId();
      // An empty id means never registered or the app version changed; both cases register anew.
      if (regId.isEmpty()) {
        registerInBackground();
      } else {
        // Posted rather than called, so subscribe runs on the main thread in a later message.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new SubscribeRunnable(this));
      }
    } else {
      Log.i("PlayServicesHelper", "No valid Google Play Services APK found.");
    }
  }

  /**
   * Stores the registration Id.
   */
	final void storeRegistrationId(String deviceRegId) {
		final SharedPreferences prefs = getGcmPreferences();
		int appVersion = StartActivity.getInstance().getVersionCode();
		Log.i("PlayServicesHelper", "Saving regId on app version "
				+ appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( "registration_id",
				deviceRegId);
		// appVersion is saved with the id so getStoredRegistrationId can discard the id after an
		// update.
		editor.putInt( "appVersion", appVersion);
		editor.commit();
	}

  /**
   * Gets the registration id for application on GCM service.
   * <p>
   * If result is empty, the registration has failed.
   *
   * @return registration id, or empty string if the registration is not
   *         complete.
   */
  private String getStoredRegistrationId() {
    final SharedPreferences prefs = getGcmPreferences();
    String deviceRegId = prefs.getString("registration_id", "");
    // If reading the current version throws NullPointerException, the stored id is returned
    // without the version check.
    try{
    if (deviceRegId.isEmpty()) {
      Log.i("PlayServicesHelper", "Registration not found.");
      return "";
    }
    // Check if app was updated; if so, the stored registration id is not used.
    int registeredVersion =
        prefs.getInt("appVersion", Integer.MIN_VALUE);
    // The MIN_VALUE default never equals a real version code, so a missing entry forces
    // re-registration.
    int currentVersion = StartActivity.getInstance().getVersionCode();
    if (registeredVersion!= currentVersion) {
      Log.i("PlayServicesHelper", "App version changed.");
      return "";
    }
    }catch(java.lang.NullPointerException n){
    	
     }
    return deviceRegId;
  }

  /**
   *  Registers the application with GCM in background.
   */
  private void registerInBackground() {
    // RegisterTask ignores these params.
    new RegisterTask(this).execute(new Void[] {null, null, null});
  }

  private SharedPreferences getGcmPreferences() {
    // Named after the package, separate from wasHere_sharedPreferences, so clearing those at
    // logout keeps the registration id.
    return activity.getSharedPreferences(activity.getPackageName(),
        Context.MODE_PRIVATE);
  }

  /**
   * Checks if Google Play Services is available.
   */
  public boolean checkPlayServices() {
    int resultCode =
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    if (resultCode != ConnectionResult.SUCCESS) {
      // A recoverable error shows a dialog with request code 9000; an unsupported device finishes
      // the activity. Both return false and skip registration.
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        // If there is a user-recoverable error, show a dialog.
        GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
            9000)
            .show();
      } else {
        // If there isn't, just log.
        Log.i("PlayServicesHelper", "This device is not supported.");
        activity.finish();
      }
      return false;
    }
    return true;
  }

	
}
