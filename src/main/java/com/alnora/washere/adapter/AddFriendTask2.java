/*
 * Sends an add-friend request for one row of a FriendAutocompleteAdapter and, on success, marks
 * that row as a friend. request runs on the AsyncTask background thread: it posts the friend id
 * and the session credentials as a form, reads the whole reply into adapter.responseText, and
 * returns the row index it was given. handleResponse then runs on the UI thread with that index,
 * parses the reply, and updates the adapter's items, StartActivity's shared notification and
 * friend maps, and the list. The two methods pass data only through adapter fields, so another
 * task writing those fields on the same adapter in between changes what handleResponse sees.
 */
package com.alnora.washere.adapter;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.model.friend.ContactEntry;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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
 * execute takes two integers: the row index in adapter.items first, then the user id of the person
 * to add.
 */
public abstract class AddFriendTask2 extends AsyncTask<Integer, Integer, Integer>{
	
	/**
	 * Holds both the list data and every piece of per-request state (client, stream, reply
	 * builder, reply text, last user id).
	 */
	final FriendAutocompleteAdapter adapter;
	
	public AddFriendTask2(FriendAutocompleteAdapter adapter) {
		super();
		this.adapter = adapter;
	}							

	protected Integer request(Integer... integers) {

		// Cleared first so that, if reading the reply fails, handleResponse sees null and changes
		// nothing.
		adapter.responseText = null;
		
		// integers[0] is only carried through to handleResponse; integers[1] is kept on the
		// adapter as lastUserId and sent as friendId.
		int index = integers[0];
		adapter.lastUserId = integers[1];
		
		adapter.httpClient = new DefaultHttpClient();
		
		HttpPost httpPost = new HttpPost("https://backend.example/"
						.concat("addFriend"));

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("friendId", String.valueOf(adapter.lastUserId)));
				// The caller's identity and credentials come from the static UserSession.session,
				// which must be set before the task runs.
				nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserSession.session.getUserId())));
				nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
				nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
				nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));

				nameValuePairs.add(new BasicNameValuePair("client", "android"));
				nameValuePairs.add(new BasicNameValuePair("userType", "user"));
				nameValuePairs.add(new BasicNameValuePair("appId", "APP_ID_PLACEHOLDER"));

				try {
					httpPost.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));

					HttpResponse response = adapter.httpClient
							.execute(httpPost);

					HttpEntity entity = response.getEntity();

					// Only the stream is kept here and is read in the next block; if any step
					// above throws, the exception is just printed and adapter.inputStream keeps
					// whatever it held before.
					adapter.inputStream = entity.getContent();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(adapter.inputStream,
									"iso-8859-1"), 8);
					adapter.responseBuilder = new StringBuilder();

					// Every line, the first included, gets a trailing newline, so the one-line
					// reply {"result":{"response":"success"}} becomes that text followed by "\n".
					String responseLine = reader.readLine();
					adapter.responseBuilder.append(responseLine + "\n");
					while ((responseLine = reader.readLine()) != null) {
						adapter.responseBuilder.append(responseLine + "\n");
					}
					// Set only after the whole body has been read, so a read that throws part way
					// leaves responseText null.
					adapter.responseText = adapter.responseBuilder.toString();

				} catch (Exception e) {
					Log.e("log_tag", "Error converting result " + e.toString());
				} finally {
					// Runs whether reading succeeded or not; IOUtils.closeQuietly ignores a null
					// stream and any error from close.
					IOUtils.closeQuietly(adapter.inputStream);
				}
				
				// The index is handed unchanged to onPostExecute and from there to handleResponse.
				return index;
	}
	
	protected void handleResponse(Integer result) {
		super.onPostExecute(result);
		
		// Nothing is updated when the reply could not be read or the adapter has no activity to
		// show an alert on.
		if(adapter.responseText != null && adapter.activity != null) {
			JSONObject jobj = null;
	    	
			String response = null;

			try {
				// The reply must look like {"result":{"response":...}}; any other shape is printed
				// and leaves response null, so neither branch below runs.
				jobj = new JSONObject(adapter.responseText);
				response = jobj.getJSONObject("result").getString(
						"response");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(response != null && response.equals("success")) {
				// result is the row index returned by request; the item is fetched, given the
				// delete icon and written back at the same position.
				adapter.currentItem = adapter.items.get(result);
				adapter.currentItem.setIcon(R.drawable.delete);
				adapter.items.set(result, adapter.currentItem);
				
				try {
					// Both StartActivity maps are keyed by the item's JSON userId as a decimal
					// string, so user 42 is stored under "42"; the pending notification for this
					// user is dropped.
					StartActivity.notificationMap.remove(String.valueOf(adapter.currentItem.getJson().getInt("userId")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// Adds the user to the shared friend map with the item's JSON and icon id; a
					// JSON error here is printed and skips only this step.
					ContactEntry contactEntry = new ContactEntry(adapter.currentItem.getJson(), adapter.currentItem.getIconResId());
					StartActivity.friendMap.put(String.valueOf(adapter.currentItem.getJson().getInt("userId")), contactEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
								
				// Redraws the list so the changed icon shows.
				adapter.notifyDataSetChanged();
			} else if(response != null && response.equals("deviceIdMisMatch")) {					
				// A deviceIdMisMatch reply changes no data and only shows the alert.
				StartActivity.showAlert(adapter.activity, "Your last logIn in another device. You need to logIn once again in this device.", true);
			}
		}
	}

	/**
	 * Runs request off the UI thread.
	 */
	@Override
	protected Integer doInBackground(Integer... integers) {
		return request(integers);
	};
	

	/**
	 * Runs on the UI thread, where the adapter can be changed and notifyDataSetChanged called.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		handleResponse(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	};
};
