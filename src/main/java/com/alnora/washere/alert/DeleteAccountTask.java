/*
 * Asks the server to delete the signed-in account in the background, then acts on the reply on the
 * main thread. onPreExecute shows a progress dialog, doInBackground posts the form and leaves the
 * reply text in fragment.responseBody, and onPostExecute reads result.response from it. On success
 * it wipes the saved preferences and returns to StartActivity. The response fields and progress
 * dialog are the same SettingsFragment fields that ChangePasswordTask uses.
 */
package com.alnora.washere.alert;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeleteAccountTask extends AsyncTask<Void, Void, Integer> {


	final SettingsFragment fragment;

	public DeleteAccountTask(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	protected Integer requestAccountDeletion(Void...voids) {
		// Reset so that a failed request or failed read shows up as null, which leads to the
		// connection-error alert.
		fragment.responseBody = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://app-server.example/" + "deleteAccount");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userID = String.valueOf(UserSession.session.getUserId());
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserSession.session.getUserId())));
		// Sends the password the user just typed, which DeleteAccountListener has already matched
		// against the session.
		nameValuePairs.add(new BasicNameValuePair("password", fragment.deletePassword));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			// Only the body is kept, and the status code is not read.
			fragment.responseStream = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//convert response to string
		try{
			// A missing or unreadable stream throws here. The catch below logs it and responseBody
			// stays null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fragment.responseStream,"iso-8859-1"),8);
			fragment.responseBuilder = new StringBuilder();

			String line = null;
			fragment.responseBuilder.append(reader.readLine() + "\n");
			while ((line = reader.readLine()) != null) {
				fragment.responseBuilder.append(line + "\n");
			}
			// Set only after the whole body has been read, so a read error part-way through leaves
			// it null.
			fragment.responseBody = fragment.responseBuilder.toString();
		}catch(Exception e){
			Log.e("log_tag", "Error converting result "+e.toString());
		} finally {
			// Closes the stream on every path; closeQuietly accepts null.
			IOUtils.closeQuietly(fragment.responseStream);
		}
		// Always null; results go through fragment.responseBody instead.
		return null;
	}

	/**
	 * Runs on the main thread. It chooses an action from the response code, and every branch
	 * dismisses the progress dialog first.
	 */
	protected void handleResult(Integer param) {	
		super.onPostExecute(param);
		if(fragment.responseBody!=null){
			//parse json data
			String response = null;
			try{
				// A reply without result.response, or one that is not JSON, leaves response null
				// and is handled as a connection error.
				JSONObject finalObject = new JSONObject(fragment.responseBody).getJSONObject("result");
				response = finalObject.getString("response");
			}catch(JSONException e){
				e.printStackTrace();
			}
			if(response!=null && response.equals("success")) {
				SharedPreferences sharedPreferences = fragment.getActivity().getSharedPreferences("wasHere_sharedPreferences", Context.MODE_PRIVATE);
				// Removes every key in this preferences file, not just the password, so nothing of
				// the deleted account stays saved.
				sharedPreferences.edit().clear().commit();
				fragment.progressDialog.dismiss();
				Intent intent = new Intent(fragment.getActivity(),StartActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing StartActivity
				// in the task before showing it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				fragment.startActivity(intent);
			}else if(response!=null && response.equals("deviceIdMisMatch")) {
				fragment.progressDialog.dismiss();
				// Only this outcome passes true to showAlert.
				StartActivity.showAlert(fragment.getActivity(), "Your last logIn in another device. You need to logIn once again in this device.", true);
			}else if(response!=null && response.equals("failure")) {
				fragment.progressDialog.dismiss();
				StartActivity.showAlert(fragment.getActivity(), "Service is not available please try later", false);
			}else if(response!=null && response.equals("invalidData")) {
				fragment.progressDialog.dismiss();
				StartActivity.showAlert(fragment.getActivity(), "It looks like you entered a slight misspelling of your password", false);
			}else {
				fragment.progressDialog.dismiss();
				StartActivity.showAlert(fragment.getActivity(), "not able to connect with server", false);
			}
		}else {
			fragment.progressDialog.dismiss();
			StartActivity.showAlert(fragment.getActivity(), "not able to connect with server", false);
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Worker-thread entry point. It reads session values and fragment fields but no views.
		return requestAccountDeletion(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Built before doInBackground runs, so handleResult always has a dialog to dismiss.
		fragment.progressDialog = new ProgressDialog(fragment.getActivity());
		fragment.progressDialog.setMessage("Deleting...");
		fragment.progressDialog.setCanceledOnTouchOutside(false);
		fragment.progressDialog.show();

	}
}
