/*
 * Fetches one page of user search results in the background and turns them into the suggestion
 * list of a FriendSuggestionFragment. doInBackground posts the fragment's userInput, currentPage
 * and the session credentials as a form and reads the whole reply into fragment.searchInput;
 * onPostExecute then parses it on the main thread. All state passes through fields of that
 * fragment, so userInput and currentPage must be set before execute. A success reply rebuilds the
 * suggestions list, and a device-mismatch reply shows an alert.
 */
package com.alnora.washere.alert;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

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

public abstract class SuggestionPageTask extends
		AsyncTask
{

	final FriendSuggestionFragment fragment;

	public SuggestionPageTask(FriendSuggestionFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	protected Integer fetchSearchResults(
			Void... params)
	{
String url;
// Cleared first so that a failed read leaves it null and showResults then does nothing.
fragment.searchInput = null;
fragment.httpClient = new DefaultHttpClient();
url="https://api.example/"
.concat("search");
HttpPost postRequest = new HttpPost(url);
// The page is chosen by counter = currentPage with 50 results per page; the user is identified by
// email, password and deviceId from UserSession.
List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
		9);
nameValuePairs.add(new BasicNameValuePair("content",
		fragment.userInput));
nameValuePairs.add(new BasicNameValuePair("counter",
		String.valueOf(fragment.currentPage)));
nameValuePairs.add(new BasicNameValuePair("fetchSize",
		String.valueOf(50)));
nameValuePairs.add(new BasicNameValuePair("email",
		UserSession.session.getEmail()));
nameValuePairs.add(new BasicNameValuePair("password",
		UserSession.session.getPassword()));
nameValuePairs.add(new BasicNameValuePair("deviceId",
		UserSession.session.getDeviceId()));
nameValuePairs.add(new BasicNameValuePair("client",
		"android"));

nameValuePairs.add(new BasicNameValuePair("userType",
		"user"));
nameValuePairs.add(new BasicNameValuePair("appId",
		"YOUR_APP_ID"));

try
{
	postRequest.setEntity(new UrlEncodedFormEntity(
			nameValuePairs));
	HttpResponse response = fragment.httpClient.execute(postRequest);
	HttpEntity entity = response.getEntity();
	// The stream is kept on the fragment, and the read below both consumes and closes that same
	// field.
	fragment.responseStream = entity.getContent();
}
catch (UnsupportedEncodingException e)
{
	e.printStackTrace();
}
catch (ClientProtocolException e)
{
	e.printStackTrace();
}
catch (IOException e)
{
	e.printStackTrace();
}

try
{
	// Bytes are decoded as ISO-8859-1, one char per byte, through a reader with an 8-char buffer;
	// every line, the last one included, gets a trailing newline.
	BufferedReader reader = new BufferedReader(
			new InputStreamReader(fragment.responseStream,
					"iso-8859-1"), 8);
	fragment.responseBuilder = new StringBuilder();

	String line = null;
	line = reader.readLine();
	fragment.responseBuilder
			.append(new StringBuilder(String.valueOf(line))
					.append("\n").toString());
	while ((line = reader.readLine()) != null)
	{
		fragment.responseBuilder
				.append(new StringBuilder(String
						.valueOf(line)).append("\n")
						.toString());
	}
	fragment.responseStream.close();

	// Set only after the whole body has been read and the stream closed; any exception before this
	// leaves searchInput null.
	fragment.searchInput = fragment.responseBuilder.toString();
}
catch (Exception e)
{
	Log.e("log_tag",
			"Error converting result " + e.toString());
}
// Always returns null; onPostExecute hands it on as a null Integer, which showResults does not
// inspect.
return null;

			}

			/**
			 * Runs on the main thread through onPostExecute and does nothing when searchInput is
			 * null or the fragment no longer has an activity.
			 */
			protected void showResults(Integer result)
			{
		JSONObject resultObject;
		String responseMessage = null;

		super.onPostExecute(result);
		if ((fragment.searchInput != null))
		{
			if (fragment.getActivity() == null)
				return;

			resultObject = null;
			try
			{
				// The reply must be an object whose result member holds response and, on success,
				// searchArray; a parse failure leaves responseMessage null, so neither branch
				// below runs.
				resultObject = new JSONObject(fragment.searchInput)
						.getJSONObject("result");
				responseMessage = resultObject.getString("response");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			if (responseMessage != null
					&& responseMessage.equals("success"))
			{

				// Example: currentPage 2 and totalPages 5 show the label 2/5.
				String pageCount = fragment.currentPage + "/"
						+ fragment.totalPages;
				fragment.pageLabel.setText(pageCount);
				fragment.pageLabel.setVisibility(View.VISIBLE);
				// The previous page's entries are dropped so the list shows only this page.
				fragment.suggestions.clear();
				String action = null;
				try
				{
					JSONArray searchArray = new JSONArray();
					if (resultObject.has("searchArray"))
					{
						searchArray = resultObject
								.getJSONArray("searchArray");
						int i = 0;
						while (i < searchArray.length())
						{
							JSONObject userObject = new JSONObject();
							userObject = (JSONObject) searchArray
									.get(i);

							// An entry is used only if it has userId, email, firstName and
							// lastName; any other entry is skipped.
							if ((userObject.has("userId"))
									&& (userObject.has("email")))
							{

								if ((userObject.has("firstName"))
										&& (userObject.has("lastName")))
								{

									// The icon is chosen by userId as a string: a pending entry in
									// notificationMap decides by its action, a friend in friendMap
									// gets the delete icon, and anyone else except the signed-in
									// user gets the add icon. An action other than the four listed
									// adds nothing.
									if (StartActivity.notificationMap.containsKey(String
											.valueOf(userObject
													.getInt("userId"))))
									{
										action = ((ContactEntry) StartActivity.notificationMap
												.get(String
														.valueOf(userObject
																.getInt("userId"))))
												.getJson().getString("action");
										if (action.equalsIgnoreCase("friendRequestSent"))
										{
											fragment.suggestions
													.add(new ContactEntry(
															userObject,
															R.drawable.request_sent));
										}
										else if (action
												.equalsIgnoreCase("friendRequestReceived"))
										{
											fragment.suggestions
													.add(new ContactEntry(
															userObject,
															R.drawable.request_received));
										}
										else if (action
												.equalsIgnoreCase("friendRequestAccepted"))
										{
											fragment.suggestions
													.add(new ContactEntry(
															userObject,
															R.drawable.okey));
										}
										else if (action
												.equalsIgnoreCase("friendDeleted"))
										{
											fragment.suggestions
													.add(new ContactEntry(
															userObject,
															R.drawable.okey));
										}

									}
									else if (StartActivity.friendMap.containsKey(String
											.valueOf(userObject
													.getInt("userId"))))
									{
										fragment.suggestions
												.add(new ContactEntry(
														userObject,
														R.drawable.delete));
									}
									else
									{
										if (!UserSession.session
												.getEmail()
												.equals(userObject
														.getString("email")))
										{

											fragment.suggestions
													.add(new ContactEntry(
															userObject,
															R.drawable.add));

										}

									}

								}
							}

							i++;
						}
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The old adapter is notified first, then a new adapter over the same suggestions
				// list and userInput is built and set on the list view.
				fragment.suggestionAdapter.notifyDataSetChanged();
				fragment.suggestionAdapter = new FriendAutocompleteAdapter(
						fragment.getActivity(),
						R.layout.list_view_row_item, fragment.suggestions,fragment.userInput);
				fragment.suggestionList.setAdapter(fragment.suggestionAdapter);

			}
			else if (responseMessage != null
					&& responseMessage.equals("deviceIdMisMatch"))
			{
				String message = "Your last logIn in another device. You need to logIn once again in this device.";

				boolean clearOnDismiss = true;

				StartActivity.showAlert(fragment.getActivity(),
						message, clearOnDismiss);
			}
		}
			}

	/**
	 * Casts the raw params to Void[], so execute must be called with a Void array such as new
	 * Void[0].
	 */
	@Override
	protected Object doInBackground(Object[] params)
	{
		return fetchSearchResults((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showResults((Integer) result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
