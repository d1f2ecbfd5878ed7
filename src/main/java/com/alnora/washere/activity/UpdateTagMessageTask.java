/*
 * Posts a new tag message for the signed-in user in the background and, back on the UI thread,
 * adds the server's copy to the Info screen's list. The background step sends the tag id, the
 * user's id and first name, the message text and session credentials. It reads the reply into
 * info.pendingMessage and returns it with the sent text as a two-element array. The result step
 * parses the reply status, makes addMessageButton visible again in every case, and shows an alert
 * for anything but success.
 */
package com.alnora.washere.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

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

public abstract class UpdateTagMessageTask extends AsyncTask<String, Void, String[]> {

	final Info info;

	public UpdateTagMessageTask(Info info) {
		this.info = info;
	}

	@Override
	protected String[] doInBackground(String... params) {
		return postTagMessage(params);
	}

	protected String[] postTagMessage(String... params) {
		// Only the first argument, the message text, is used; the task must be executed with at
		// least one string.
		String tagMessageFinal = params[0];
		// Cleared first so a failed request returns null in result[0].
		info.pendingMessage = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://tags-service.example/" + "updateTagMessage");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("tagId", String.valueOf(info.tagId)));
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserSession.session.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("firstName", UserSession.session.getFirstName()));
		nameValuePairs.add(new BasicNameValuePair("tagMessage", tagMessageFinal));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));

		// Execute HTTP Post Request sending user input
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			// On a request error this is not set here, so the read below fails, the error is
			// logged, and pendingMessage stays null.
			info.inputStream = entity.getContent();

		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// convert response to string
		try {
			// Read as ISO-8859-1 text through an 8-character buffer; each line, including a null
			// first line, is stored with a trailing newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(info.inputStream, "iso-8859-1"), 8);
			info.responseBuilder = new StringBuilder();

			String line = reader.readLine();
			info.responseBuilder.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				info.responseBuilder.append(line + "\n");
			}

			info.pendingMessage = info.responseBuilder.toString();

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			IOUtils.closeQuietly(info.inputStream);
			// Besides closing the stream, the client's connection manager is shut down here,
			// whether or not reading succeeded.
			httpclient.getConnectionManager().shutdown();
		}
		// The second element is the text that was sent; handleTagMessageResult reads only the
		// first.
		return new String[] { info.pendingMessage, tagMessageFinal };
	}

	@Override
	protected void onPostExecute(String[] result) {
		handleTagMessageResult(result);
	}

	protected void handleTagMessageResult(String[] result) {
		super.onPostExecute(result);
		if (result[0] != null) {
			JSONObject json_data = null;
			String status = null;
			try {
				// The status comes from result.response; a parse error leaves status null, which
				// reaches the final else branch.
				json_data = new JSONObject(result[0]).getJSONObject("result");
				status = json_data.getString("response");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (status != null && status.equals("success")) {
				try {
					// The server returns the saved message as tagObject, which is appended as is;
					// then the input is cleared and the list is scrolled to its last entry.
					info.messages.add(json_data.getJSONObject("tagObject"));
					info.adapter.notifyDataSetChanged();
					info.messageInput.setText("");
					info.scrollToBottom();

					// The button is shown again in every branch below as well.
					info.addMessageButton.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (status != null && status.equals("deviceIdMisMatch")) {
				info.addMessageButton.setVisibility(View.VISIBLE);
				// Only deviceIdMisMatch passes true to showAlert; every other non-success status,
				// and a missing reply, shows the same service-unavailable text with false.
				StartActivity.showAlert(info, "Your last logIn in another device. You need to logIn once again in this device.", true);
			} else if (status != null && status.equals("failure")) {
				info.addMessageButton.setVisibility(View.VISIBLE);
				StartActivity.showAlert(info, "Sorry! Service is not available. You can not leave your message at this moment.", false);
			} else if (status != null && status.equals("invalidData")) {
				info.addMessageButton.setVisibility(View.VISIBLE);
				StartActivity.showAlert(info, "Sorry! Service is not available. You can not leave your message at this moment.", false);
			} else {
				info.addMessageButton.setVisibility(View.VISIBLE);
				StartActivity.showAlert(info, "Sorry! Service is not available. You can not leave your message at this moment.", false);
			}
		} else {
			info.addMessageButton.setVisibility(View.VISIBLE);
			StartActivity.showAlert(info, "Sorry! Service is not available. You can not leave your message at this moment.", false);
		}
	}
}
