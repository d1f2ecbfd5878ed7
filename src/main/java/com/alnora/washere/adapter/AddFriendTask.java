/*
 * Posts an add-friend request for one contact on a background thread, then on the UI thread turns
 * that contact into a friend entry with a delete icon once the server reports success. addFriend
 * keeps the user id, HTTP client, response stream, text builder and response text in fields of the
 * shared ContactListAdapter, and handleResponse reads that text back. The two steps must therefore
 * run in that order against the same adapter. The list position passed in params[0] is returned
 * from doInBackground and arrives as the result in onPostExecute, where it indexes the adapter's
 * contacts list.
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

public abstract class AddFriendTask extends AsyncTask<Integer, String, Integer>{

	final ContactListAdapter contactListAdapter;

	public AddFriendTask(ContactListAdapter contactlistadapter) {
		contactListAdapter = contactlistadapter;
	}

	/**
	 * params[0] is the row position and params[1] the friend's user id, so at least two values are
	 * needed. The position is returned unchanged so the UI step can find the contact again.
	 */
	protected Integer addFriend(Integer... params) {
		// Cleared first so that a failed request leaves text null and handleResponse skips every
		// UI update.
		contactListAdapter.text = null;
		int position = params[0];
		contactListAdapter.userId = params[1];
		contactListAdapter.httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://api.example/".concat("addFriend"));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("friendId", String.valueOf(contactListAdapter.userId)));
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserSession.session.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		try {
			// If any step here fails the exception is only printed, and the read below then fails
			// into its own catch, leaving text null.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = contactListAdapter.httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();
			contactListAdapter.stream = entity.getContent();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
		try {
			// The body is decoded as ISO-8859-1 through an 8-character buffer, and every line gets
			// a trailing newline, so "a" then "b" becomes "a\nb\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(contactListAdapter.stream , "iso-8859-1"), 8);
			contactListAdapter.builder = new StringBuilder();
			// String.valueOf turns a missing first line into "null", so an empty body yields
			// "null\n", which later fails JSON parsing.
			contactListAdapter.builder.append((new StringBuilder(String.valueOf(reader.readLine()))).append("\n").toString());
			do
			{
				String line;
				if((line = reader.readLine()) == null)
					break;
				contactListAdapter.builder.append((new StringBuilder(String.valueOf(line))).append("\n").toString());
			} while(true);
			contactListAdapter.text = contactListAdapter.builder.toString();
		}
		catch(Exception e4)
		{
			Log.e("log_tag", (new StringBuilder("Error converting result ")).append(e4.toString()).toString());
		}
		finally
		{
			// Runs whether or not reading succeeded; closeQuietly ignores a null stream and any
			// close error.
			IOUtils.closeQuietly(contactListAdapter.stream);
		}
		return position;
	}

	protected void handleResponse(Integer result) {
		super.onPostExecute(result);

		// Expects text shaped like {"result":{"response":...}}. An IndexOutOfBoundsException, for
		// example when the contacts list shrank while the request ran, skips the update silently.
		if(contactListAdapter.text != null && contactListAdapter.activity != null)
			try
		{
				JSONObject jsonObj;
				String response;

				try {
					jsonObj = new JSONObject(contactListAdapter.text);
					response = jsonObj.getJSONObject("result").getString("response");
				} catch (JSONException e3) {
					// Malformed JSON or a missing field sets response to null, so neither branch
					// below runs.
					response=null;
					e3.printStackTrace();
				}
				try {
					if(response != null && response.equals("success")) {
						// The entry gets the delete icon, is removed from its slot and re-added at
						// the end, so position 2 of a 5-entry list ends up at index 4.
						ContactEntry contactentry = (ContactEntry) contactListAdapter.contacts.get(result);
						contactentry.setIcon(R.drawable.delete);
						contactListAdapter.contacts.remove(contactListAdapter.contacts.get(result.intValue()));
						contactListAdapter.contacts.add(new ContactEntry(contactentry.getJson(), R.drawable.delete));
						// Both shared maps are keyed by the contact JSON's userId as a string; its
						// pending notification is dropped and a friend entry is stored.
						StartActivity.notificationMap.remove(String.valueOf(contactentry.getJson().getInt("userId")));
						StartActivity.friendMap.put(
								String.valueOf(contactentry.getJson().getInt("userId"))
								, new ContactEntry(contactentry.getJson(), contactentry.getIconResId())
								);
						contactListAdapter.notifyDataSetChanged();
						 
					} else if(response!= null && response.equals("deviceIdMisMatch")) {
						StartActivity.showAlert(contactListAdapter.activity, "Your last logIn in another device. " +
								"You need to logIn once again in this device.", true);
					}
				} catch (JSONException e2) {
					// ignored
				}
		}
		catch(IndexOutOfBoundsException indexoutofboundsexception)
		{
			// ignored
		}
	}


	@Override
	protected Integer doInBackground(Integer... params) {
		// Runs addFriend off the UI thread; its position result becomes the argument of
		// onPostExecute.
		return addFriend(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread, where the list and alerts can be changed.
		handleResponse(result);
	}

}
