package com.alnora.washere.googleCloudMessaging;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * AsyncTask to register with Google Cloud Messaging, used when no stored registration id is usable.
 * 
 */
class RegisterTask extends AsyncTask<Void, Void, String>
{

	final PlayServicesHelper	helper;

	
	
	RegisterTask(PlayServicesHelper helper)
	{
		super();
		this.helper = helper;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		String msg = "";
		try
		{
			if (helper.gcm == null)
			{
				helper.gcm = GoogleCloudMessaging
					.getInstance(helper.activity);
			}
			// A blocking call, so it is valid only off the main thread. The id is set on the
			// helper before subscribe reads it.
			helper.regId = helper.gcm.register("YOUR_GCM_SENDER_ID");
			msg = "Device registered, registration ID=" + helper.regId;
			// Send the registration ID to the server from the main thread.
			Handler handler = new Handler(helper.activity.getMainLooper());
			// subscribe is posted to the main thread because it executes another AsyncTask.
			handler.post(new ResubscribeRunnable(this));
		}
		catch (IOException ex)
		{
			// Registration failed; report the error.
			msg = "Error :" + ex.getMessage();
		}
		// After an IOException nothing is subscribed; onPostExecute only logs.
		return msg;
	}

	@Override
	protected void onPostExecute(String msg)
	{
		Log.i("PlayServicesHelper", msg + "\n");
	}
}
