/*
 * Fetches the user's alerts from the server in the background, then rebuilds the shared alert map
 * and the stored unread count on the UI thread. doInBackground posts the session credentials and
 * reads the whole body into responseText, which is the only state handed to onPostExecute. A
 * success reply refreshes StartActivity.alertMap and the alertStatus preference, tells the
 * listener only while an alerts fragment exists, then calls refreshHome. A deviceIdMisMatch reply
 * shows a re-login alert instead, and UserSession.session must be set before the task runs.
 */
package com.alnora.washere.request;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.alert.AlertsFragment;
import com.alnora.washere.listener.AlertListener;
import com.alnora.washere.session.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Integer parameter is a request id that is handed back to onPostExecute unchanged; no
 * progress is published here.
 */
public class AlertTask extends AsyncTask<Integer, Integer, Integer> {

	HttpClient httpClient = null;
	InputStream inputStream = null;
	StringBuilder responseBuilder = null;
	/**
	 * Stays null unless the whole body was read, and onPostExecute treats null as no reply at all.
	 */
	String responseText = null;
	AlertListener listener;
	Activity activity;

	/**
	 * The listener is called only on success, and the activity is used only for the
	 * device-mismatch alert.
	 */
	public AlertTask(AlertListener listener,Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		// params[0] must be present, so calling execute with no argument throws here.
		int requestId = params[0];
		responseText = null;
		httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://tags-server.example/"
				+ "getAlert");
		// Sends the stored session identity and device id with fixed client, user type and app id
		// values; a null session throws before any network call.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId",
				String.valueOf(UserSession.session.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password",
				UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId",
				"YOUR_APP_ID"));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Any failure here is only printed and leaves inputStream null, so the read block
			// below fails inside its catch-all and responseText stays null.
			HttpResponse httpresponse = httpClient.execute(httpPost);
			HttpEntity entity = httpresponse.getEntity();
			inputStream = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Read the whole response body line by line
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "iso-8859-1"), 8);
			responseBuilder = new StringBuilder();
			String line = null;
			// The first line is appended even when readLine returns null, so an empty body becomes
			// the text null plus a newline, which then fails to parse as a JSON object and yields
			// no result.
			line = reader.readLine();
			responseBuilder.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				responseBuilder.append(line + "\n");
			}

			responseText = responseBuilder.toString();

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());

		} finally {
			// Runs whether or not the read succeeded; closeQuietly tolerates a null stream, and
			// shutting down the connection manager releases this one-off client.
			IOUtils.closeQuietly(inputStream);
			httpClient.getConnectionManager().shutdown();
		}

		return requestId;
	}

	@Override
	protected void onPostExecute(Integer requestId) {
		super.onPostExecute(requestId);
		
		// A null text means the request or the read failed, and nothing shared is changed.
		if (responseText != null) {
			String result = null;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(responseText);
				// From here jsonObject is the inner result object, so response and alertList are
				// both read from inside it, as in {result:{response:success,alertList:[...]}}.
				jsonObject = jsonObject.getJSONObject("result");
				result = jsonObject.getString("response");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A non-null result means both parse steps above succeeded, so jsonObject here is the
			// result object.
			if ((result != null) && (result.equals("success"))) {
				// The map and the stored count are reset before parsing, so a reply without
				// alertList leaves no alerts and a count of 0.
				StartActivity.alertMap.clear();
				SharedPreferences.Editor editor = StartActivity.preferences.edit();
				editor.putInt("alertStatus", 0);
				editor.commit();
				try {
					JSONArray jsonArray = new JSONArray();
					if (jsonObject.has("alertList")) {
						jsonArray = jsonObject.getJSONArray("alertList");
						// Number of unread alerts
						int alertStatus = 0;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							// The stored count is rewritten on each unread entry, so its final
							// value equals the number of unread alerts; for read flags 0, 1, 0 it
							// is written as 1 and then 2. Alerts that share a tagId replace each
							// other in the map, but each unread one is still counted.
							if (object.getInt("readFlag") == 0) {
								alertStatus += 1;
								SharedPreferences.Editor editor2 = StartActivity.preferences
										.edit();
								editor2.putInt("alertStatus", alertStatus);
								editor2.commit();
							}
							StartActivity.alertMap.put(
									String.valueOf(object.getInt("tagId")),
									object);
						}
						// An empty list ends with the count at 0, which matches the reset above.
						if(StartActivity.alertMap.size()<1){
							SharedPreferences.Editor editor2 = StartActivity.preferences
									.edit();
							editor2.putInt("alertStatus", 0);
							editor2.commit();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
				// The listener is told only while at least one alerts fragment is counted, and
				// refreshHome runs on every success even if the list stopped parsing part way.
				if (AlertsFragment.getInstanceCount().get() > 0) {
					listener.onDataLoaded(true);
				}
				refreshHome();
			} else if ((result != null) && (result.equals("deviceIdMisMatch"))) {
				StartActivity
						.showAlert(
								activity,
								"Your last logIn in another device. You need to logIn once again in this device.",
								true);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// The home screen on display refreshes its alerts button here (HomeCountTask).
	protected void refreshHome() {
	}
}
