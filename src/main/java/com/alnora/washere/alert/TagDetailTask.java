/*
 * Fetches one tag's details in the background and fills the owning PhotoInfoFragment with them.
 * doInBackground() runs requestTagDetail(), which posts the tag id, image path and session
 * credentials and returns the response body, and onPostExecute() passes that body to
 * handleTagDetail() on the UI thread. On success the Base64 image, location and messages go into
 * the owner's views, message list and adapter. Other responses show an alert, and invalidData
 * shows a dialog whose button goes back and reloads the tag lists. Intermediate state lives in the
 * owner's fields infoJson, inputStream and responseBuilder.
 */
package com.alnora.washere.alert;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TagDetailTask extends AsyncTask{
	
	final PhotoInfoFragment owner;
	
	public TagDetailTask(PhotoInfoFragment owner) {
		super();
		this.owner = owner;
	}
	
	/**
	 * params[0] is the tag JSON, expected to hold tagId and imagePath; unlike the delete request,
	 * no status or user id is sent. Returns the body text, or null if it cannot be read.
	 */
	protected String requestTagDetail(String...params){
		String resultJson = null;

			try {
				// Stored in owner.infoJson and read back just below for tagId and imagePath; bad
				// JSON is only printed.
				owner.infoJson = new JSONObject(params[0]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
				
				// http post
				
				HttpClient httpclient = new DefaultHttpClient();

			    HttpPost httppost = new HttpPost(
			    		"https://tags.example/"
			    	    .concat("getTagDetail"));

			    // Add your data
			    List<NameValuePair> namePairs = new ArrayList<NameValuePair>();
			    // A missing tagId or imagePath throws JSONException, which stops the list at that
			    // field; the request is still sent with what was added.
			    try {
			    	namePairs.add(new BasicNameValuePair("tagId",owner.infoJson.getString("tagId")));
			    	namePairs.add(new BasicNameValuePair("imagePath", owner.infoJson.getString("imagePath")));
			    	namePairs.add(new BasicNameValuePair("email",
			    			UserSession.session.getEmail()));
			    	namePairs.add(new BasicNameValuePair("password",
			    			UserSession.session.getPassword()));
			    	namePairs.add(new BasicNameValuePair("deviceId",
			    			UserSession.session.getDeviceId()));
			    	namePairs.add(new BasicNameValuePair("userType",
			    			"user"));
			    	namePairs.add(new BasicNameValuePair("client",
			    			"android"));
			    	namePairs.add(new BasicNameValuePair("appId",
			    			"YOUR_APP_ID"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
			    
				
				try {
					httppost.setEntity(new UrlEncodedFormEntity(namePairs));
					
	
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
	
					HttpEntity entity = response.getEntity();
					
					owner.inputStream = entity.getContent();
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
		        // Reads the body as ISO-8859-1, line by line, appending a newline after each line;
		        // failures are logged and leave resultJson null.
		        try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(owner.inputStream
							, "iso-8859-1"), 8);
		            owner.responseBuilder = new StringBuilder();
		            String line = null;
		            String newline = "\n";
		            line = reader.readLine();
		            owner.responseBuilder.append(line + newline);
		            while ((line = reader.readLine()) != null) {
		            	owner.responseBuilder.append(line + newline);
		            } 
		            resultJson = owner.responseBuilder.toString();
		        } catch (Exception e) {
		            Log.e("log_tag", "Error converting result " + e.toString());
		        } finally {
		            IOUtils.closeQuietly(owner.inputStream);
		            // Also shuts down the client's connection manager, releasing its connections
		            // after the body has been read.
		            httpclient.getConnectionManager().shutdown();
		        }
		        return resultJson;

	}
	
	/**
	 * The response code comes from result.response: a null or unparsable body, or an unknown code,
	 * shows the connection alert; deviceIdMisMatch and failure show their own alerts; invalidData
	 * shows the retry dialog.
	 */
	protected void handleTagDetail(String result){
		String response = null;
		super.onPostExecute(result);
		JSONObject resultObj;	
		
		JSONArray messages;
		int userId = 0;
		try{
			if(result!=null){
				try {

					JSONObject jsonObj = new JSONObject(result);
					resultObj = jsonObj.getJSONObject("result");
					response = resultObj.getString("response");

				} catch (JSONException e) {
					// Assigned so resultObj is definitely assigned for the compiler; response
					// stays null, which sends control to the final else.
					resultObj = null;
					e.printStackTrace();
				}

				if(response!=null && response.equals("success")){
					
					try {
						// The image arrives as Base64 text, is decoded to bytes and then to a
						// Bitmap, and is scaled into pictureView only while the fragment is
						// attached to an activity.
						byte[] decodedString = Base64.decode(resultObj.getString("image"), Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						if(owner.getActivity()!=null){
							owner.scaleBitmapInto(owner.pictureView, decodedByte);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					owner.deleteButton.setVisibility(View.VISIBLE);

					if(resultObj.has("tagLocation")){
						try {
							owner.locationView.setText(resultObj.getString("tagLocation"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// userId stays 0 when absent; it is compared below against the first message's
					// author.
					if(resultObj.has("userId")){
						try {
							userId = resultObj.getInt("userId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if(resultObj.has("tagMessages")){
						try{
							JSONObject msgJson;
							messages = new JSONArray();
							messages = resultObj.getJSONArray("tagMessages");
							// For messages [{userId 7, messageId 0}, {userId 9, messageId 3}] with
							// a tag userId of 7, the first becomes the caption text and only the
							// second is added to owner.messages.
							for(int i=0;i<messages.length();i++){
								msgJson = (JSONObject) messages.get(i);
								// the author's own first message is the tag's caption
								if(i == 0 && msgJson.getInt("userId") == userId && msgJson.getInt("messageId") == 0){
									owner.messageView.setText(msgJson.getString("tagMessage"));
								}else{
									owner.messages.add(msgJson);
								}
							}
							// One notify after the loop redraws the list with all added messages.
							owner.messageAdapter.notifyDataSetChanged();
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}else if(response!=null && response.equals("deviceIdMisMatch")){
					StartActivity.showAlert(owner.getActivity(), "Your last logIn in another device. You need to logIn once again in this device."
							, true);
					return;
				}
				else if(response!=null && response.equals("failure")){
					StartActivity.showAlert(owner.getActivity(), "Service is not available please try later"
							, false);
					
				}
				else if(response!=null && response.equals("invalidData")){
					try{
						// Builds a title-less dialog from dialog_for_alert using the owner's
						// fonts, with an OK button wired to TagDetailRetryListener; a
						// NullPointerException while building it skips the dialog.
						Dialog dialog = new Dialog(owner.getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_for_alert);
						TextView titleView = (TextView) dialog.findViewById(R.id.title);
						titleView.setTypeface(owner.fontHelper.getHeadingTypeface());
						TextView msgView = (TextView) dialog.findViewById(R.id.message);
						msgView.setTypeface(owner.fontHelper.getBodyTypeface());
						msgView.setText("Image information is not available");

						Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
						buttonOk.setTypeface(owner.fontHelper.getHeadingTypeface());
						buttonOk.setOnClickListener(new TagDetailRetryListener(this, dialog));

						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						dialog.show();

					} catch (NullPointerException e) {
					}
				}

				else{

					StartActivity.showAlert(owner.getActivity(), "not able to connect with server"
							, false);
					return;
				}
			}else{
				StartActivity.showAlert(owner.getActivity(), "not able to connect with server"
						, false);
			}
		}catch(NullPointerException e){
			return;
		}catch(IndexOutOfBoundsException e){
			return;
		}
	}


	@Override
	protected Object doInBackground(Object... params) {
		return requestTagDetail((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleTagDetail((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
