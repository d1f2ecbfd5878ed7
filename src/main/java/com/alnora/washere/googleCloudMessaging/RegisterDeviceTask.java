/*
 * Posts the pending GCM registration id, together with the session's credentials, to the backend's
 * registerDevice endpoint on a background thread. The response body is buffered into fields on
 * PlayServicesHelper, and results pass through those fields rather than through the return value,
 * which is always null. Back on the main thread, the JSON field result.response decides the
 * outcome: "success" stores the id through the helper, and "deviceIdMisMatch" shows a dialog whose
 * OK button logs the user out.
 */
package com.alnora.washere.googleCloudMessaging;

import android.os.AsyncTask;
import android.util.Log;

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

import com.alnora.washere.session.UserSession;

public abstract class RegisterDeviceTask extends AsyncTask<Void, Integer, Integer> {

	@Override
	protected Integer doInBackground(Void... params) {
		// This is reset first, so onPostExecute sees null whenever the request or the read fails.
		helper.responseJson=null;
		
		HttpClient httpclient = new DefaultHttpClient();
		String baseURL = "https://backend.example/";
		HttpPost httpPost = new HttpPost(baseURL.concat("registerDevice"));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserSession.session.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("registrationId",
				helper.pendingRegId));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session
				.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId",
				"YOUR_APP_ID"));
		try {
			// Add your data

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			helper.responseStream = entity.getContent();

			} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If the post failed, responseStream keeps its earlier value (null at first), and the
		// reader fails into the catch below, leaving responseJson null.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					helper.responseStream, "iso-8859-1"), 8);
			helper.responseBuilder = new StringBuilder();

			String line = null;
			// The first line is appended even when readLine returns null, so an empty body becomes
			// "null\n", which then fails JSON parsing.
			helper.responseBuilder.append(reader.readLine() + "\n");

			while ((line = reader.readLine()) != null) {
				helper.responseBuilder.append(line + "\n");
			}
			helper.responseJson = helper.responseBuilder.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			// closeQuietly ignores a null or already failed stream; the connection manager is shut
			// down so each task's client releases its connections.
			IOUtils.closeQuietly(helper.responseStream);
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (helper.responseJson != null) {
			String msg = null;
			try {
				// The expected shape is {"result":{"response":"success"}}; a missing key leaves
				// msg null, and nothing further happens.
				msg = (new JSONObject(helper.responseJson))
						.getJSONObject("result")
						.getString("response");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (msg != null && msg.equals("success")) {
				helper.storeRegistrationId(helper.pendingRegId);
			}else if(msg!=null && msg.equals("deviceIdMisMatch")){
				// Passing true makes the dialog's OK button clear preferences and the cache before
				// restarting StartActivity.
				helper.showErrorDialog(helper.activity,"Your last logIn in another device. You need to logIn once again in this device.", true);
			}
		}
	}

	final PlayServicesHelper helper;

	
	
	
	public RegisterDeviceTask(PlayServicesHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
