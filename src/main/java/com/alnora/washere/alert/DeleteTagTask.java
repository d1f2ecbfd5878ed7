/*
 * Deletes one tag on the server in the background, then updates the app's tag maps and the detail
 * screen. onPreExecute() shows a progress dialog on the owning PhotoInfoFragment, doInBackground()
 * runs requestDelete() with the tag's JSON and status, and onPostExecute() hands the response body
 * to handleDeleteResult() on the UI thread. Intermediate state is kept in the owner's fields
 * (infoJson, inputStream, responseBuilder, progressDialog), and handleDeleteResult() reads
 * owner.tagStatus to choose which map loses the tag.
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

public abstract class DeleteTagTask extends AsyncTask{

	final PhotoInfoFragment owner;

	public DeleteTagTask(PhotoInfoFragment owner) {
		super();
		this.owner = owner;
	}

	/**
	 * params[0] is the tag's JSON text, expected to hold tagId and imagePath, and params[1] is the
	 * status sent as tagStatus. Returns the raw response body, or null when it cannot be read.
	 */
	protected String requestDelete(String... params){
		String resultJson = null;

			try {
				// Parsed into owner.infoJson, from which tagId and imagePath are read below and
				// tagId again in handleDeleteResult(); bad JSON is only printed.
				owner.infoJson = new JSONObject(params[0]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
				
				// http post
				
				HttpClient httpclient = new DefaultHttpClient();

			    HttpPost httppost = new HttpPost(
			    		"https://tags.example/"
			    	    .concat("deleteTag"));

			    // Add your data
			    List<NameValuePair> namePairs = new ArrayList<NameValuePair>();
			    // Fields go out as a URL-encoded form, with user id, email, password and device id
			    // taken from the session; a JSONException on tagId or imagePath stops adding
			    // fields at that point and the request is still sent.
			    try {
			    	namePairs.add(new BasicNameValuePair("tagId",owner.infoJson.getString("tagId")));
			    	namePairs.add(new BasicNameValuePair("imagePath", owner.infoJson.getString("imagePath")));
			    	namePairs.add(new BasicNameValuePair("userId",
			    			String.valueOf(UserSession.session.getUserId())));
			    	namePairs.add(new BasicNameValuePair("tagStatus", params[1]));

			    	namePairs.add(new BasicNameValuePair("email",
			    			UserSession.session.getEmail()));
			    	namePairs.add(new BasicNameValuePair("password",
			    			UserSession.session.getPassword()));
			    	namePairs.add(new BasicNameValuePair("deviceId",
			    			UserSession.session.getDeviceId()));
			    	namePairs.add(new BasicNameValuePair("client",
			    			"android"));
			    	namePairs.add(new BasicNameValuePair("userType",
			    			"user"));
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
				
		        try {
					// Reads the body as ISO-8859-1, line by line, appending a newline after each
					// line; any exception here is logged and leaves resultJson null.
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
		            // Runs on both paths; closeQuietly ignores a null stream and errors from
		            // closing it.
		            IOUtils.closeQuietly(owner.inputStream);
		        }
		        return resultJson;

	}

	/**
	 * Parses a body shaped {"result":{"response":...}} and acts on the code: success removes the
	 * tag from a map and leaves the detail screen; deviceIdMisMatch, failure and an unknown or
	 * unparsable code show an alert; invalidData only closes the progress dialog; a null result
	 * shows the connection alert.
	 */
	protected void handleDeleteResult(String result){
		String response = null;
		super.onPostExecute(result);
		try {
			if(result!=null){
				try {

					JSONObject jsonObj = new JSONObject(result);
					JSONObject resultObj = jsonObj.getJSONObject("result");
					response = resultObj.getString("response");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// After the tag leaves StartActivity's map, popBackStack() returns to the previous
				// screen; AlbumFragment refills its lists from the maps when its view is created
				// again.
				if(response!=null && response.equals("success")){

					try {
						// Status "0" removes from publicTagMap and any other value from privateTagMap. This
						// matches the "0" and "1" that the item click listeners pass.
						if(owner.tagStatus.equalsIgnoreCase("0")){
							StartActivity.publicTagMap.remove(owner.infoJson.getString("tagId"));
						}else{
							StartActivity.privateTagMap.remove(owner.infoJson.getString("tagId"));
						}
						owner.fragmentManager.popBackStack();
						owner.progressDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				else if(response!=null && response.equals("deviceIdMisMatch")){
					owner.progressDialog.dismiss();
					// The final argument is true only for the device mismatch; the other alerts
					// pass false.
					StartActivity.showAlert(owner.getActivity(), "Your last logIn in another device. You need to logIn once again in this device."
							, true);
					return;
				}
				else if(response!=null && response.equals("failure")){
					owner.progressDialog.dismiss();
					StartActivity.showAlert(owner.getActivity(), "Service is not available please try later"
							, false);
				}
				else if(response!=null && response.equals("invalidData")){
					owner.progressDialog.dismiss();
				}

				else{

					owner.progressDialog.dismiss();
					StartActivity.showAlert(owner.getActivity(), "not able to connect with server"
							, false);
					return;
				}			
			}else{
				owner.progressDialog.dismiss();
				StartActivity.showAlert(owner.getActivity(), "not able to connect with server"
						, false);
			}

		}catch(NullPointerException e){
			// If the fragment is detached, owner.getActivity() or the dialog can be null, and the result is
			// then dropped quietly.
			return;
		}catch(IndexOutOfBoundsException e){
			return;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Callers pass a String array of tag JSON and status, so the cast holds; an array of
		// another type would throw ClassCastException.
		return requestDelete((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleDeleteResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created before the request starts so handleDeleteResult() can dismiss it when the
		// response arrives; touching outside does not close it.
		owner.progressDialog = new ProgressDialog(owner.getActivity());
		owner.progressDialog.setMessage("Deleting tag...");
		owner.progressDialog.setCanceledOnTouchOutside(false);
		owner.progressDialog.show();
	}
}
