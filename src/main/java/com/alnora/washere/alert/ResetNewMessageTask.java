/*
 * Clears the new-message flag of one tag on the server and then locally. The task takes two
 * strings: JSON text holding tagId, and a marker choosing which local map to update.
 * doInBackground posts tagId and session credentials as a form and returns {reply text, JSON text,
 * marker}. onPostExecute parses result.response: on "success" it sets newMessageAlert to 0 on the
 * tag found under tagId in StartActivity.publicTagMap when the marker is "0", or in privateTagMap
 * otherwise. A "deviceIdMisMatch" reply shows a re-login message instead.
 */
package com.alnora.washere.alert;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResetNewMessageTask extends AsyncTask {
	/**
	 * Used for its activity when the re-login message is shown.
	 */
	final AlbumFragment host;

	public ResetNewMessageTask(AlbumFragment host) {
		super();
		this.host = host;
	}

	protected String[] sendResetRequest(String... params) {
		String resultText = null;

		JSONObject requestParams = null;
		try {
			// params[0] must be JSON text with a tagId field; params[1] is only passed through to
			// the result.
			requestParams = new JSONObject(params[0]);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://backend.example/".concat("resetNewMessageFlag"));

		InputStream responseStream = null;
		StringBuilder responseBuilder = null;

		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

		try {
			// tagId is sent as the JSON value's string form, e.g. "42" for {"tagId":42}.
			nameValuePairs.add(new BasicNameValuePair("tagId", requestParams.getString("tagId")));
			nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
			nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
			nameValuePairs.add(new BasicNameValuePair("client", "android"));
			nameValuePairs.add(new BasicNameValuePair("userType", "user"));
			nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		try {

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			responseStream = entity.getContent();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// convert response to string
		try {
			// The reply is decoded as ISO-8859-1; an empty body yields the text "null" plus a
			// newline, which fails parsing later.
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
			responseBuilder = new StringBuilder();

			String line = null;
			responseBuilder.append(reader.readLine() + "\n");
			while ((line = reader.readLine()) != null) {
				responseBuilder.append(line + "\n");
			}
			resultText = responseBuilder.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			// Closes the stream on every path; a null stream is allowed.
			IOUtils.closeQuietly(responseStream);
		}

		// The inputs travel with the reply so the UI-thread step can find the tag and pick its
		// map; result[0] is null when reading failed.
		return new String[] { resultText, params[0], params[1] };
	}

	// this method will handling the response of rest service
	protected void handleResetResponse(String[] result) {
		// Calls AsyncTask's base onPostExecute directly, not the override below.
		super.onPostExecute(result);
		if (result != null && result[0] != null) {
			JSONObject resultObject = null;
			String response = null;
			try {
				resultObject = new JSONObject(result[0]);
				response = resultObject.getJSONObject("result").getString("response");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (response != null && response.equals("success")) {
				JSONObject params = null;
				try {
					params = new JSONObject(result[1]);
					String position = result[2];

					// Case is ignored: "0" selects publicTagMap, while "1" or any other text
					// selects privateTagMap; the tag must already be in the chosen map.
					if (position.equalsIgnoreCase("0")) {
						JSONObject localObj = (JSONObject) StartActivity.publicTagMap.get(params.getString("tagId"));
						// The shared JSONObject is changed in place, so nothing needs to be put
						// back into the map.
						localObj.put("newMessageAlert", 0);
					} else {
						JSONObject localObj = (JSONObject) StartActivity.privateTagMap.get(params.getString("tagId"));
						localObj.put("newMessageAlert", 0);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (response != null && response.equals("deviceIdMisMatch")) {
				// Shows the re-login message on the host fragment's activity.
				StartActivity.showAlert(host.getActivity(),
						"Your last logIn in another device. You need to logIn once again in this device.", true);
			} else if (response != null && response.equals("invalidData")) {
				// nothing is done for invalid data
			}
		}
	}

	// this method will be executed after the thread starts
	@Override
	protected Object doInBackground(Object... params) {
		// The caller must pass a real String[] with at least two entries, since params[1] is
		// copied into the result.
		return sendResetRequest((String[]) params);
	}

	// this method will again run the ui thread after a particular background
	// task is finished
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread with the {reply, JSON text, marker} array from sendResetRequest.
		handleResetResponse((String[]) result);
	}

	// this method will be executed first when the thread starts
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
