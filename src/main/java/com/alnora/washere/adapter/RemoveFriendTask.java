/*
 * Removes a friend on the server and, on success, drops that contact from the list adapter and the
 * shared friend map. The background step posts the friend id with the session's user id, email,
 * password and device id. It stores the raw reply in the adapter's text field and returns the list
 * position. The UI-thread step parses the reply and removes the row at that position. The adapter
 * fields httpClient, stream, builder, text and userId carry state between the two steps.
 */
package com.alnora.washere.adapter;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.model.friend.ContactEntry;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters are the list position, then the friend's user id; the result is the position.
 */
public abstract class RemoveFriendTask extends AsyncTask<Integer, Void, Integer> {

	final ContactListAdapter adapter;
	
	public RemoveFriendTask(ContactListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Integer doInBackground(Integer... params) {
		return removeFriend(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	/**
	 * Requires reply text and a live activity. "success" removes the contact, and
	 * "deviceIdMisMatch" shows a re-login alert. Anything else, including unparsable JSON, changes
	 * nothing.
	 */
	protected void handleResult(Integer result) {
		// Reaches AsyncTask's empty onPostExecute, not this override, which would recurse.
		super.onPostExecute(result);
		if ((adapter.text != null) && (adapter.activity != null)) {
			String response = null;
			try {
				JSONObject jsonObject = new JSONObject(adapter.text);
				JSONObject resultObject = jsonObject.getJSONObject("result");
				response = resultObject.getString("response");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ((response != null) && (response.equals("success"))) {
				try {

					// The entry is removed by object, and its userId, for example 12, then removes
					// key "12" from friendMap.
					ContactEntry removedItem = (ContactEntry) adapter.contacts.get(result); 
					ContactEntry item = (ContactEntry) adapter.contacts.get(result.intValue());
					adapter.contacts.remove(item);
					String key = String.valueOf(removedItem.getJson().getInt("userId"));
					StartActivity.friendMap.remove(key);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			} else if ((response != null) && (response.equals("deviceIdMisMatch"))) {
				StartActivity.showAlert(adapter.activity, "Your last logIn in another device. You need to logIn once again in this device.", true);
			}
		}
	}

	protected Integer removeFriend(Integer... params) {
		// Cleared first so that a failed request or read leaves handleResult with null and no
		// change.
		adapter.text = null;
		Integer position = params[0];
		adapter.userId = params[1];
		adapter.httpClient = new DefaultHttpClient();
		String data = "removeFriend";
		HttpPost httpPost = new HttpPost("https://api.example/" + data);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The friend id stored from params[1] just above is sent as friendId.
		nameValuePairs.add(new BasicNameValuePair("friendId", String.valueOf(adapter.userId)));
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserSession.session.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse apiResponse = adapter.httpClient.execute(httpPost);
			HttpEntity httpentity = apiResponse.getEntity();
			adapter.stream = httpentity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Decodes as ISO-8859-1 and appends each line with a newline; read errors are logged
			// and text stays null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(adapter.stream, "iso-8859-1"), 8);
			adapter.builder = new StringBuilder();

			String line = reader.readLine() + "\n";
			adapter.builder.append(line);

			while ((line = reader.readLine()) != null) {
				adapter.builder.append(line + "\n");
			}
			adapter.text = adapter.builder.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			IOUtils.closeQuietly(adapter.stream);
			// Each call builds a new client, so its connection manager is shut down here after
			// every request to release its connections.
			adapter.httpClient.getConnectionManager().shutdown();
		}
		// The position comes back unchanged so that handleResult can find the row.
		return position;
	}
}
