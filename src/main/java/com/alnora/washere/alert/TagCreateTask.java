/*
 * Posts a new tag to the server in the background and reports the outcome on the UI thread.
 * onPreExecute shows a progress dialog stored on the fragment. doInBackground then sends a
 * form-encoded POST built from the fragment's fields, the session and the resolved alert
 * recipients, and stores the raw reply text in fragment.serverResponse. onPostExecute parses that
 * text, shows a message for the response and dismisses the dialog. All state passes through
 * package-visible NewTagFragment fields rather than the task result, which is always null.
 */
package com.alnora.washere.alert;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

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
 * Declared abstract even though every method is implemented; TagSubmitTask is the subclass
 * NewTagFragment instantiates.
 */
abstract class TagCreateTask extends AsyncTask<Void, Void, Integer> 
{
	final NewTagFragment fragment;
	
	TagCreateTask(NewTagFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Turns the alert box text into a JSON array of friend ids. Tokens are split on commas and
	 * spaces, and ids are collected only if the text contains a comma. Example: "Ann, Bob, " gives
	 * tokens Ann and Bob and, if both are in friendIdMap, a two-id array, while a lone "Ann" gives
	 * []. A name with a space is split into separate lookups.
	 */
	private String buildAlertUserJson()
	{
		String alertUser = fragment.alertEditText.getText().toString();
		
		JSONArray mJsonArray = new JSONArray();
		
		StringTokenizer stringTokenizer = new StringTokenizer(alertUser,", ");
		
		int totalTokens = stringTokenizer.countTokens();
		
		if(totalTokens >= 1)
		{
	        if( alertUser.contains(","))
	        {
		        for(int i=0;i<totalTokens;i++)
		        {
		        	try
		        	{
		        		String firstName = stringTokenizer.nextToken();
		        		// A name missing from the map makes the Integer unboxing throw
		        		// NullPointerException, which is caught, so only that name is skipped.
		        		int userIdtoAdd = (Integer) StartActivity.friendIdMap.get(firstName);
		        		
		        		mJsonArray.put(userIdtoAdd);
			        }
		        	catch (NoSuchElementException e)
		        	{
		        		e.printStackTrace();
		        	}
		        	catch (NullPointerException e)
		        	{
		            	e.printStackTrace();
		        	}
		        }
	          }
		}
		
    	return mJsonArray.toString();
	}

	/**
	 * Runs on the background thread. It sends every field as a form parameter, including the
	 * credentials and device id from UserSession. serverResponse is reset first, so a failed
	 * request is seen as null.
	 */
	protected Integer sendTagRequest(Void... params) 
	{
		fragment.serverResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		String URL = "https://tags.example/".concat("createTag");
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String mStringJson = buildAlertUserJson();

		nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(fragment.longitude)));
		nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(fragment.latitude)));
		nameValuePairs.add(new BasicNameValuePair("firstName", UserSession.session.getFirstName()));
		nameValuePairs.add(new BasicNameValuePair("lastName", UserSession.session.getLastName()));
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserSession.session.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("tagMessage", fragment.tagMessage));
		nameValuePairs.add(new BasicNameValuePair("tagLocation", fragment.tagLocation));
		nameValuePairs.add(new BasicNameValuePair("tagStatus", String.valueOf(fragment.tagStatus)));
		nameValuePairs.add(new BasicNameValuePair("image", fragment.imageBase64));
		nameValuePairs.add(new BasicNameValuePair("thumbnailImage", fragment.thumbnailBase64));
		nameValuePairs.add(new BasicNameValuePair("imageName", "wasHere"));
		nameValuePairs.add(new BasicNameValuePair("alertUser", mStringJson));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));

		try
		{
			// Transport failures are only logged. responseStream then keeps its previous value,
			// and if that is null the reader below throws and serverResponse stays null.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			fragment.responseStream = httpEntity.getContent();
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
			// Reads the body as ISO-8859-1 line by line, restoring a newline after each line; any
			// exception here leaves serverResponse null.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fragment.responseStream, "iso-8859-1"),8);
			fragment.responseBuilder = new StringBuilder();
			String line = "0";
			fragment.responseBuilder.append(bufferedReader.readLine() + "\n");
			while ((line = bufferedReader.readLine()) != null) 
			{
				fragment.responseBuilder.append(line + "\n");
			}
			fragment.responseStream.close();
			fragment.serverResponse = fragment.responseBuilder.toString();
		} 
		catch (Exception e) 
		{
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		return null;
	}

	/**
	 * Runs on the UI thread and expects a body like {"result":{"response":"success"}}. Success
	 * shows the dialog whose OK button finishes the activity or pops the back stack.
	 * deviceIdMisMatch, failure and invalidData show StartActivity alerts. A null reply, a
	 * detached fragment, unparsable JSON or any other value falls through to the connection alert,
	 * and every branch dismisses the progress dialog.
	 */
	protected void handleTagResponse(Integer result)
	{
		super.onPostExecute(result);
		if (fragment.serverResponse != null && fragment.getActivity() != null)
		{
			String parsedResponse = null;
			try 
			{
				JSONObject jsonObject = new JSONObject(fragment.serverResponse);
				JSONObject jsonResult = jsonObject.getJSONObject("result");

				parsedResponse = jsonResult.getString("response");

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}

			if (parsedResponse != null && parsedResponse.equals("success")) 
			{
				NewTagFragment.showAlertDialog(fragment.getActivity(), "Image tagged successfully");
				fragment.progressDialog.dismiss();
			} 
			else if (parsedResponse != null && parsedResponse.equals("deviceIdMisMatch")) 
			{
				StartActivity.showAlert(fragment.getActivity(),"Your last logIn in another device. You need to logIn once again in this device.", true);
				fragment.progressDialog.dismiss();
			} 
			else if (parsedResponse != null && parsedResponse.equals("failure")) 
			{
				StartActivity.showAlert(fragment.getActivity(),"Service is not available please try later", false);
				fragment.progressDialog.dismiss();
			} 
			else if (parsedResponse != null && parsedResponse.equals("invalidData")) 
			{
				StartActivity.showAlert(fragment.getActivity(),"It looks like you entered a slight wrong infomation", false);
				fragment.progressDialog.dismiss();
			}
			else
			{
				StartActivity.showAlert(fragment.getActivity(),"Not able to connect with server", false);
				fragment.progressDialog.dismiss();
			}
		} 
		else
		{
			StartActivity.showAlert(fragment.getActivity(),"Not able to connect with server", false);
			fragment.progressDialog.dismiss();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) 
	{
		return sendTagRequest(params);
	}

	@Override
	protected void onPostExecute(Integer result) 
	{
		handleTagResponse(result);
	}

	/**
	 * Runs before the background step, so progressDialog exists by the time handleTagResponse
	 * dismisses it.
	 */
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		fragment.progressDialog = new ProgressDialog(fragment.getActivity());
		fragment.progressDialog.setMessage("Tagging...");
		fragment.progressDialog.setCanceledOnTouchOutside(false);
		fragment.progressDialog.show();
	}

}
