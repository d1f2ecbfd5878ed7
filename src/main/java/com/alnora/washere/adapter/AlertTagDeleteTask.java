/*
 * Deletes an alert tag on the server in the background and, on success, removes the alert from the
 * adapter's list, the shared alert map and the unread counter. The background step takes a tag id
 * and a list position and posts the id with the session's user id, email, password and device id.
 * It leaves the raw reply in the adapter's responseText field, not in the task result. The
 * UI-thread step parses that text and uses the returned position to find the alert. Concurrent
 * deletes on one adapter share responseStream and responseText.
 */
package com.alnora.washere.adapter;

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

/**
 * Parameters are the tag id, then the list position; the Integer result is that position, passed
 * on to handleResult.
 */
public abstract class AlertTagDeleteTask extends AsyncTask<Integer, Void, Integer> {

	final AlertsAdapter adapter;

	public AlertTagDeleteTask(AlertsAdapter adapter) {
		this.adapter = adapter;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Integer doInBackground(Integer... params) {
		return deleteAlertTag(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	/**
	 * Does nothing if no reply text was read. A result.response of "success" removes the alert at
	 * the given position, and "deviceIdMisMatch" shows a re-login alert. Any other value, or JSON
	 * that fails to parse, is ignored.
	 */
	protected void handleResult(Integer result) {
		// Calls AsyncTask's own onPostExecute rather than this class's override, which would call
		// straight back into handleResult.
		super.onPostExecute(result);
		if (adapter.responseText != null) {

			String response = null;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(adapter.responseText);
				JSONObject resultObject = jsonObject.getJSONObject("result");
				response = resultObject.getString("response");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ((response != null) && (response.equals("success"))) {
				JSONObject alert = (JSONObject) adapter.alerts.get(result);
				try {
					// Only an unread alert (readFlag 0) lowers the stored alertStatus count, and
					// the count stops at zero: a stored 3 becomes 2, a stored 0 stays 0.
					if (alert.getInt("readFlag") == 0) {
						int status = StartActivity.preferences.getInt("alertStatus", 0);
						if(status != 0) {
							status--;
							SharedPreferences.Editor edit = StartActivity.preferences.edit();
							edit.putInt("alertStatus", status);
							edit.commit();
						}
					}

					// The alert map is keyed by the tag id as a string, so tag 42 is removed under
					// "42".
					StartActivity.alertMap.remove(String.valueOf(alert.getInt("tagId")));
					// Removes by object, using the element fetched at the returned position.
					adapter.alerts.remove(adapter.alerts.get(result));
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if ((response != null) && (response.equals("deviceIdMisMatch"))) {
				StartActivity.showAlert(adapter.activity, "Your last logIn in another device. You need to logIn once again in this device.", true);
			}
		}
	}

	protected Integer deleteAlertTag(Integer... params) {
		// Cleared first so that a request or read that fails leaves handleResult with null and no
		// UI change.
		adapter.responseText = null;
		// Expects exactly tag id then position; a call with fewer than two values throws here.
		Integer tagId = params[0];
		Integer position = params[1];
		HttpClient httpClient = new DefaultHttpClient();

		String data = "deleteAlertTag";
		HttpPost httpPost = new HttpPost("https://api.example/" + data);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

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
			HttpResponse apiResponse = httpClient.execute(httpPost);
			HttpEntity httpentity = apiResponse.getEntity();
			adapter.responseStream = httpentity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Decodes as ISO-8859-1 and ends every appended line with a newline. Any failure while
			// reading is logged, and responseText stays null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(adapter.responseStream, "iso-8859-1"), 8);
			adapter.responseBuilder = new StringBuilder();

			String line = null;
			line = reader.readLine() + "\n";
			adapter.responseBuilder.append(line);
			while ((line = reader.readLine()) != null) {
				adapter.responseBuilder.append(line + "\n");
			}
			adapter.responseStream.close();
			adapter.responseText = adapter.responseBuilder.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		// Returns the position rather than the tag id so that handleResult can find the row.
		return position;
	}
}
