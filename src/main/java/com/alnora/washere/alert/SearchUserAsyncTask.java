/*
 * Runs a user search for the owner fragment's queryText and turns the reply into autocomplete
 * suggestions. doInBackground posts the search form and leaves the raw reply in
 * owner.responseText. onPostExecute runs on the UI thread, parses that reply and rebuilds
 * owner.suggestions with an icon for each contact's state. It also stores the total match count in
 * the static EditViewerFragment.filterCount and swaps a fresh adapter onto the owner's search
 * field. The two phases share state only through the owner's fields and the static
 * EditViewerFragment fields.
 */
package com.alnora.washere.alert;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.adapter.FriendAutocompleteAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchUserAsyncTask extends AsyncTask{
	final EditViewerFragment owner;

	public SearchUserAsyncTask(EditViewerFragment owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Clears responseText first, so any failure below leaves it null and populateResults returns
	 * without touching the list. Posts the query with counter 1 and fetchSize 50, plus the
	 * session's email, password and device id. Always returns null.
	 */
	protected Integer fetchUsers(Void... params) {
		owner.responseText = null;
		owner.httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://api.example/".concat("searchUser"));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("content", owner.queryText));
		nameValuePairs.add(new BasicNameValuePair("counter", "1"));
		nameValuePairs.add(new BasicNameValuePair("fetchSize", String.valueOf(50)));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = owner.httpClient.execute(httpPost);
			response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			owner.responseStream = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Decodes the body as ISO-8859-1 and keeps each line with a trailing newline. Any
			// exception here, including a missing stream after a failed request, is only logged
			// and leaves responseText null. closeQuietly ignores a null stream and any close
			// error.
			BufferedReader reader = new BufferedReader(new InputStreamReader(owner.responseStream,"iso-8859-1"), 8);
			owner.responseBuilder = new StringBuilder();
			owner.responseBuilder.append(reader.readLine() + "\n");
			String line;
			while ((line = reader.readLine()) != null) {
				owner.responseBuilder.append(line + "\n");
			}
			owner.responseText = owner.responseBuilder.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			IOUtils.closeQuietly(owner.responseStream);
		}
		return null;
	}
	
	/**
	 * Expects a reply shaped like {"result": {"response": ..., "filterCount": n, "searchArray":
	 * [...]}}. Returns early when there is no reply or the fragment is no longer attached to an
	 * activity. A JSON parse failure leaves statusCode null, so neither branch runs.
	 */
	protected void populateResults(Integer result) {
		super.onPostExecute(result);
		try{
			if (owner.responseText == null || owner.getActivity() == null) {
				return;
			}
			JSONObject resultObject = null;
			String statusCode = null;
			try {
				resultObject = new JSONObject(owner.responseText).getJSONObject("result");
				statusCode = resultObject.getString("response");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (statusCode != null && statusCode.equals("success")) {
				owner.suggestions.clear();
				// optInt yields 0 when the count is missing.
				EditViewerFragment.filterCount = resultObject.optInt("filterCount");
					try {
						JSONArray jsonArray =  new JSONArray();
						JSONObject jsonObject = new JSONObject();
						if(resultObject.has("searchArray")){
							jsonArray = resultObject.getJSONArray("searchArray");
							for(int i=0;i<jsonArray.length();i++){
								jsonObject = new JSONObject();
								jsonObject = (JSONObject) jsonArray.get(i);
								// Entries lacking any of the four fields are skipped.
								if(jsonObject.has("userId") && jsonObject.has("email") && jsonObject.has("firstName") && jsonObject.has("lastName")){
									// A user with a pending notification gets an icon from its
									// action: sent, received, or accepted and deleted, which share
									// okey. Any other action leaves the user out. Notifications
									// are checked before friends, so a user in both maps gets the
									// notification icon.
									if(StartActivity.notificationMap.containsKey(String.valueOf(jsonObject.getInt("userId")))){
										JSONObject json = ((ContactEntry) StartActivity.notificationMap.get(String.valueOf(jsonObject.getInt("userId")))).getJson();
										String value = json.getString("action");
										if(value.equalsIgnoreCase("friendRequestSent")){
											owner.suggestions.add(new ContactEntry(jsonObject, R.drawable.request_sent));
										} else if(value.equalsIgnoreCase("friendRequestReceived")){
											owner.suggestions.add(new ContactEntry(jsonObject, R.drawable.request_received));
										} else if(value.equalsIgnoreCase("friendRequestAccepted")){
											owner.suggestions.add(new ContactEntry(jsonObject, R.drawable.okey));
										} else if(value.equalsIgnoreCase("friendDeleted")){
											owner.suggestions.add(new ContactEntry(jsonObject, R.drawable.okey));
										}
									} else if(StartActivity.friendMap.containsKey(String.valueOf(jsonObject.getInt("userId")))){
										// Existing friends get the delete icon.
										owner.suggestions.add(new ContactEntry(jsonObject, R.drawable.delete));
									} else {
										// Everyone else gets the add icon, except the signed-in
										// user, matched by email.
										if(!UserSession.session.getEmail().equals(jsonObject.getString("email")))
											owner.suggestions.add(new ContactEntry(jsonObject, R.drawable.add));
									}
								}
							}
							// With more than 50 matches, a pseudo-row is appended with an arrow
							// icon. It carries the user's own id and names and the email text
							// "Load more...". With filterCount 120 and 50 kept rows, the list ends
							// with 51 rows. No pseudo-row is added when no rows were kept.
							if(owner.suggestions.size()>0 && EditViewerFragment.filterCount > 50){
								JSONObject recentBtnObj = new JSONObject();
								recentBtnObj.put("userId", UserSession.session.getUserId());
								recentBtnObj.put("firstName", UserSession.session.getFirstName());
								recentBtnObj.put("lastName", UserSession.session.getLastName());
								recentBtnObj.put("email", "Load more...");
								owner.suggestions.add(new ContactEntry(recentBtnObj, R.drawable.right_arrow));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				EditViewerFragment.suggestionAdapter.notifyDataSetChanged(); 
			// The old adapter is notified, then replaced by a new one built around the current
			// query text and set on the search field. The static field then refers to the adapter
			// the field now uses.
			EditViewerFragment.suggestionAdapter =  new FriendAutocompleteAdapter(owner.getActivity(),
					R.layout.list_view_row_item, owner.suggestions, owner.queryText);
			owner.searchField.setAdapter(EditViewerFragment.suggestionAdapter);
		}
		else if (statusCode != null && statusCode.equals("deviceIdMisMatch")) {
			// A deviceIdMisMatch status shows the re-login alert instead of updating the list.
			StartActivity.showAlert(owner.getActivity(),"Your last logIn in another device. You need to logIn once again in this device.", true);
		}
		} catch(NullPointerException e){
			
		} catch(IndexOutOfBoundsException e){
			
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchUsers((Void[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		populateResults((Integer) result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}	
}
