/*
 * Marks one alert as read on the server and mirrors that locally. doInBackground takes {tagId,
 * position}, posts a form with the session credentials, and reads the reply into the fragment's
 * resultText. onPostExecute then parses result.response: on "success" it sets readFlag to 1 on the
 * alert at that position, stores it back in alerts and in StartActivity.alertMap under its tagId,
 * redraws the adapter and lowers the saved alertStatus count by one unless it is 0. On
 * "deviceIdMisMatch" it shows a re-login message.
 */
package com.alnora.washere.alert;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReadAlertTask extends AsyncTask {

	final AlertsFragment fragment;

	public ReadAlertTask(AlertsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	protected Integer fetchReadAlert(Integer... i) {

		// Cleared first so a failed request leaves it null and handleReadResponse does nothing.
		fragment.resultText = null;
		int tagId = i[0];
		int position = i[1];

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://backend.example/".concat("readAlert"));

		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("tagId", String.valueOf(tagId)));
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserSession.session.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));

		try {

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// If the request throws, responseStream is not updated; with the initial null the read
			// below throws, is only logged, and resultText stays null.
			fragment.responseStream = entity.getContent();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// convert response to string
		try {
			// Decodes the reply as ISO-8859-1 with an 8-character buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fragment.responseStream,
					"iso-8859-1"), 8);
			fragment.responseBuilder = new StringBuilder();

			String line = null;
			// The first line is read outside the loop, so an empty body yields the text "null"
			// plus a newline, which then fails JSON parsing.
			fragment.responseBuilder.append(reader.readLine() + "\n");
			while ((line = reader.readLine()) != null) {
				fragment.responseBuilder.append(line + "\n");
			}
			fragment.resultText = fragment.responseBuilder.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			// Runs on every path: closes the stream quietly, null included, and shuts down this
			// task's own client.
			IOUtils.closeQuietly(fragment.responseStream);
			httpClient.getConnectionManager().shutdown();
		}

		// Returns the list position so onPostExecute knows which row to update.
		return position;
	}

	protected void handleReadResponse(Integer i) {
		// Calls AsyncTask's base onPostExecute directly, not the override below.
		super.onPostExecute(i);
		try {
			
			if (fragment.resultText != null) {

				JSONObject resultObject = null;
				String response = null;
				try {
					resultObject = new JSONObject(fragment.resultText);
					response = resultObject.getJSONObject("result").getString("response");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if (response != null && response.equals("success")) {

					// An out-of-range position, or null alerts after onDestroy, ends in the silent
					// catches below.
					JSONObject alert = (JSONObject) AlertsFragment.alerts.get(i);

					try {
						alert.put("readFlag", 1);
						AlertsFragment.alerts.set(i, alert);
						// Overwrites the alertMap entry under the tagId string, e.g. "42".
						StartActivity.alertMap.put(String.valueOf(alert.getInt("tagId")), alert);
						AlertsFragment.alertAdapter.notifyDataSetChanged();

						// Example: a stored 3 becomes 2, while 0 is left alone; commit writes
						// synchronously.
						int alertStatus = StartActivity.preferences.getInt("alertStatus", 0);
						if(alertStatus !=0){
							alertStatus = alertStatus -1;
							SharedPreferences.Editor editor = StartActivity.preferences.edit();
				        	editor.putInt("alertStatus", alertStatus);
				        	editor.commit();
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (response != null && response.equals("deviceIdMisMatch")) {

					StartActivity.showAlert(fragment.getActivity(),
							"Your last logIn in another device. You need to logIn once again in this device.", true);

				}
			}
		} catch (NullPointerException npe) {

		} catch (IndexOutOfBoundsException ie) {

		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The caller must pass an actual Integer[] in {tagId, position} order, as
		// AlertItemClickListener does, or this cast throws ClassCastException.
		return fetchReadAlert((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread with the position returned above.
		handleReadResponse((Integer) result);
	}
}
