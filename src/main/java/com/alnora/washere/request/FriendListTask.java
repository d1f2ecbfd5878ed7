/*
 * Downloads the user's friend list and pending friend notifications, then rebuilds three shared
 * maps on StartActivity from the reply. doInBackground posts the session credentials and stores
 * the raw body in responseText, and onPostExecute parses it on the UI thread. On success the
 * notification, friend and friend-id maps are cleared. Each JSON array becomes ContactEntry
 * objects keyed by user id, which are sorted by first name and copied into the shared maps, and
 * the listener is told only while an edit-viewer or new-tag fragment is active. A deviceIdMisMatch
 * reply shows a re-login alert instead.
 */
package com.alnora.washere.request;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.alert.EditViewerFragment;
import com.alnora.washere.alert.NewTagFragment;
import com.alnora.washere.listener.FriendListListener;
import com.alnora.washere.model.friend.ContactEntry;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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

public abstract class FriendListTask extends
		AsyncTask<Integer, Integer, Integer> {

	HttpClient httpClient;

	InputStream inputStream;

	StringBuilder responseBuilder;

	/**
	 * Null unless the whole body was read, and onPostExecute does nothing while it is null.
	 */
	String responseText;
	FriendListListener listener;

	Activity activity;

	/**
	 * Fields start empty; the listener is used only on a success reply and the activity only for
	 * the device-mismatch alert.
	 */
	public FriendListTask(FriendListListener listener,
			Activity activity) {

		httpClient = null;
		inputStream = null;
		responseBuilder = null;
		responseText = null;

		this.listener = listener;
		this.activity = activity;
	}

	// Sorts the entries by first name into the notification map
	private static void sortNotifications(LinkedHashMap<String, ContactEntry> passedMap) {
		// Sorts a copy of the entries with NotificationNameComparator, then puts them into
		// StartActivity.notificationMap in that order; the caller's map itself is left unchanged.
		List<Map.Entry<String, ContactEntry>> mapValues = new LinkedList<Map.Entry<String,ContactEntry>>(passedMap.entrySet());
		Collections.sort(mapValues, new NotificationNameComparator());
		passedMap = new LinkedHashMap<String, ContactEntry>();
		Iterator<Map.Entry<String, ContactEntry>> iterator = mapValues.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ContactEntry> entry =  iterator.next();
			StartActivity.notificationMap.put(entry.getKey(), entry.getValue());
		}
	}

	// Sorts the entries by first name into the friend map
	private static void sortFriends(LinkedHashMap<String, ContactEntry> passedMap) {
		
		// Works like the notification sort, but orders with FriendNameComparator and writes into
		// StartActivity.friendMap.
		List<Map.Entry<String, ContactEntry>> mapValues = new LinkedList<Map.Entry<String,ContactEntry>>(passedMap.entrySet());
		Collections.sort(mapValues, new FriendNameComparator());
		passedMap = new LinkedHashMap<String, ContactEntry>();
		Iterator<Map.Entry<String, ContactEntry>> iterator = mapValues.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ContactEntry> entry =  iterator.next();
			StartActivity.friendMap.put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// params[0] is the request id and must be supplied; it is returned unchanged for
		// onPostExecute.
		int requestId = params[0];
		responseText = null;
		httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://tags-server.example/"
				+ "getList");
		
		// Sends the session identity and device id with fixed client, user type and app id values,
		// so UserSession.session must be set before the task runs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", String
				.valueOf(UserSession.session.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("email",
				UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password",
				UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId",
				UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId",
				"YOUR_APP_ID"));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// A failure here is only printed and leaves inputStream null, so the read below fails
			// in its catch-all and responseText stays null.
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
			// String.valueOf turns a null first line into the text null, so an empty body cannot
			// parse as a JSON object and onPostExecute finds no result.
			line = reader.readLine();
			responseBuilder.append((new StringBuilder(String.valueOf(line)))
					.append("\n").toString());
			
			while ((line = reader.readLine()) != null) {
				responseBuilder.append((new StringBuilder(String
						.valueOf(line))).append("\n").toString());
			}
			responseText = responseBuilder.toString();
		
		} catch (Exception e) {
			Log.e("log_tag", (new StringBuilder("Error converting result ")).append(e.toString()).toString());
			
		} finally {
			// closeQuietly tolerates a null stream, so this also runs when no response was
			// received.
			IOUtils.closeQuietly(inputStream);
		}
		return Integer.valueOf(requestId);
	}

	@Override
	protected void onPostExecute(Integer requestId) {
		super.onPostExecute(requestId);
		if (responseText == null) {
		} else {
			String result = null;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(responseText);
				// jsonObject now points at the inner result object, so notification and friendList
				// are looked up inside it, not at the top level.
				jsonObject = jsonObject.getJSONObject("result");
				result = jsonObject.getString("response");
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			if (result != null && result.equals("success")) {
				// All three shared maps are cleared only on success, so any other reply leaves the
				// previous lists in place.
				StartActivity.notificationMap.clear();
				StartActivity.friendMap.clear();
				StartActivity.friendIdMap.clear();
				// One working map serves twice: first for notifications, then, once cleared, for
				// friends.
				LinkedHashMap<String, ContactEntry> passedMap = new LinkedHashMap<String, ContactEntry>();
				try {
					JSONArray jsonArray = new JSONArray();
					if (jsonObject.has("notification")) {
						jsonArray = jsonObject.getJSONArray("notification");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							// Each action picks the icon stored with its entry, and actions other
							// than the four matched here are skipped. Keys are user ids, so a
							// later notification for the same user replaces the earlier one.
							if (object.getString("action").equalsIgnoreCase(
									"friendRequestReceived")) {
								ContactEntry contactEntry = new ContactEntry(
										object,
										R.drawable.request_received);
								passedMap.put(String.valueOf(object
										.getInt("userId")), contactEntry);
							} else if (object.getString("action")
									.equalsIgnoreCase("friendRequestSent")) {
								ContactEntry contactEntry = new ContactEntry(
										object,
										R.drawable.request_sent);
								passedMap.put(String.valueOf(object
										.getInt("userId")), contactEntry);
							} else if ((object.getString("action")
									.equalsIgnoreCase("friendRequestAccepted"))
									|| (object.getString("action")
											.equalsIgnoreCase("friendDeleted"))) {
								ContactEntry contactEntry = new ContactEntry(
										object, R.drawable.okey);
								passedMap.put(String.valueOf(object
										.getInt("userId")), contactEntry);
							}
						}
						// Reached only if the whole array parsed. A JSON error part way skips this
						// sort and leaves notificationMap empty, while the friend block below
						// still runs in its own try.
						sortNotifications(passedMap);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONArray jsonArray = new JSONArray();
					if (jsonObject.has("friendList")) {
						jsonArray = jsonObject.getJSONArray("friendList");
						// The sort methods only rebind their own parameter, so passedMap still
						// holds the notification entries and has to be emptied here.
						passedMap.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							ContactEntry contactEntry = new ContactEntry(
									object, R.drawable.delete);
							passedMap.put(String.valueOf(object
									.getInt("userId")), contactEntry);
							// friendIdMap is keyed by first name, so if two friends are both named
							// Sam, only the later one's user id remains.
							StartActivity.friendIdMap.put(object.getString("firstName"),object.getInt("userId"));
						}
						sortFriends(passedMap);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				// The listener is told when either an edit-viewer fragment or a new-tag fragment
				// is counted as active.
				if(EditViewerFragment.getInstanceCount().get() > 0
						||NewTagFragment.getActiveCount().get() > 0) {
					listener.onDataLoaded(true);
				}
			} else if (result != null
					&& result.equals("deviceIdMisMatch")) {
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
}
