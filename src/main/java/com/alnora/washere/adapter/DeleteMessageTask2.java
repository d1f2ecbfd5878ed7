/*
 * Deletes one message on the server in the background and, on success, removes it from the
 * adapter's list. onPreExecute shows a modal progress dialog on the UI thread. doInBackground
 * posts the message id, tag id and session credentials as a form and reads the reply as text.
 * onPostExecute then hands the reply and the original position to handleResult, where every branch
 * dismisses the dialog stored on the adapter; the adapter's progressDialog, items, tagId and
 * activity are the state this task shares with it.
 */
package com.alnora.washere.adapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

public abstract class DeleteMessageTask2 extends AsyncTask<Integer, Void, String[]> {

	final MessageListAdapter adapter;

	public DeleteMessageTask2(MessageListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		adapter.progressDialog = new ProgressDialog(adapter.activity);
		adapter.progressDialog.setMessage("Deleting message...");
		adapter.progressDialog.setCanceledOnTouchOutside(false);
		adapter.progressDialog.show();
	}

	@Override
	protected String[] doInBackground(Integer... params) {
		// Runs off the UI thread. The list is only read here and is changed later, in handleResult
		// on the UI thread.
		return deleteMessage(params);
	}

	@Override
	protected void onPostExecute(String[] result) {
		handleResult(result);
	}

	/**
	 * Expects result[0] to be a JSON body shaped like {"result":{"response":...}} and result[1] to
	 * be the list position. Unparseable JSON leaves response null, which falls to the final
	 * dismiss-only branch.
	 */
	protected void handleResult(String[] result) {
		super.onPostExecute(result);
		if (result != null && result[0] != null) {
			String response = null;
			try {
				JSONObject jObj = new JSONObject(result[0]);
				response = jObj.getJSONObject("result").getString("response");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			if (response != null && response.equals("success")) {
				// The item is removed before notifyDataSetChanged so the list redraws without it;
				// for example, result[1] of "2" removes the third message.
				adapter.items.remove(adapter.items.get(Integer.parseInt(result[1])));
				adapter.progressDialog.dismiss();
				adapter.notifyDataSetChanged();
			} else if (response != null && response.equals("failure")) {
				adapter.progressDialog.dismiss();
			} else if (response != null && response.equals("invalidData")) {
				adapter.progressDialog.dismiss();
			} else if (response != null && response.equals("deviceIdMisMatch")) {
				adapter.progressDialog.dismiss();
				// On a session mismatch, besides dismissing the dialog, the user is shown an alert
				// asking them to log in again on this device.
				StartActivity.showAlert(adapter.activity,
						"Your last logIn in another device. "
								+ "You need to logIn once again in this device.", true);
			} else {
				adapter.progressDialog.dismiss();
			}
		} else {
			adapter.progressDialog.dismiss();
		}
	}
	
	protected String[] deleteMessage(Integer... params) {
		String result = null;
		// params[0] is the row position. The item there must be a JSONObject with a messageId; a
		// missing id leaves messageId null in the form.
		JSONObject message = (JSONObject) adapter.items.get(params[0]);
		String messageId = null;
		try {
			messageId = message.getString("messageId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient httpclient = new DefaultHttpClient();
		String url = "https://tags-server.example/".concat("deleteTagMessage");
		HttpPost httppost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("tagId", String
				.valueOf(adapter.tagId)));
		nameValuePairs.add(new BasicNameValuePair("messageId", messageId));
		nameValuePairs.add(new BasicNameValuePair("email",
				UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password",
				UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId",
				UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		InputStream is = null;
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String line = null;
		BufferedReader reader = null;
		// If the request failed, is is null and building the reader throws. The catch logs this
		// and result stays null, which handleResult treats as a failed delete. The body is decoded
		// as ISO-8859-1.
		try {
			reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),
					8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			IOUtils.closeQuietly(is);
		}
		// The position travels back as a string so that handleResult knows which item to remove.
		return new String[] {result, String.valueOf(params[0])};
	}
}
