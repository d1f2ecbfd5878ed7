/*
 * Fetches one tag's detail from the tags service off the UI thread and applies it to the Info
 * screen. onPreExecute shows a progress dialog. The background step posts the tag id, image path
 * and session credentials, then stores the raw reply text on info.pendingMessage. The post-execute
 * step parses that text and fills in the picture, the owner's message and the message list. Info
 * fields such as inputStream, responseBuilder and pendingMessage carry the state between the two
 * threads.
 */
package com.alnora.washere.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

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

import com.alnora.washere.session.UserSession;

public abstract class LoadTagDetailTask extends AsyncTask<Void, Void, Integer> {
	final Info info;

	public LoadTagDetailTask(Info info) {
		this.info = info;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return fetchTagDetail(params);
	}

	protected Integer fetchTagDetail(Void... params) {
		// Reset first so a failed request leaves null, which applyTagDetail treats as no response
		// and only closes the dialog.
		info.pendingMessage = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://tags-service.example/" + "getTagDetail");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("tagId", String.valueOf(info.tagId)));
		nameValuePairs.add(new BasicNameValuePair("imagePath", info.imagePath));
		nameValuePairs.add(new BasicNameValuePair("email", UserSession.session.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("password", UserSession.session.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("client", "android"));
		nameValuePairs.add(new BasicNameValuePair("userType", "user"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		// Execute HTTP Post Request
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			// On a request error this is not set here, so the read below fails, the error is
			// logged, and pendingMessage stays null.
			info.inputStream = entity.getContent();

		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// convert response to string
		try {
			// Bytes are decoded as ISO-8859-1, one char per byte, through an 8-character buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(info.inputStream, "iso-8859-1"), 8);
			info.responseBuilder = new StringBuilder();

			// Every line, the first included, gets a trailing newline; an empty body yields
			// "null\n" because the null from readLine is concatenated.
			String line = reader.readLine();
			info.responseBuilder.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				info.responseBuilder.append(line + "\n");
			}

			info.pendingMessage = info.responseBuilder.toString();

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			// Runs whether reading succeeded or not; closeQuietly ignores a null stream and close
			// errors.
			IOUtils.closeQuietly(info.inputStream);
		}
		// The Integer result is always null; applyTagDetail relies on pendingMessage instead.
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		applyTagDetail(result);
	}

	protected void applyTagDetail(Integer result) {
		super.onPostExecute(result);

		if (info.pendingMessage != null) {
			JSONObject json_data = null;
			String status = null;
			try {
				// Expects an object with a "result" member whose "response" string is the status;
				// a parse error leaves status null and ends in the dialog just being dismissed.
				json_data = new JSONObject(info.pendingMessage).getJSONObject("result");
				status = json_data.getString("response");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (status != null && status.equals("success")) {
				// The dialog is dismissed in every branch, including the no-response branch.
				info.progressDialog.dismiss();

				try {
					// The image arrives as Base64 text, is decoded to bytes and then to a Bitmap,
					// and is drawn only if the activity still has an application context.
					byte[] decodedString = Base64.decode(json_data.getString("image"), Base64.DEFAULT);
					Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					if (info.getApplicationContext() != null)
						info.scaleImageView(info.pictureView, bmp);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// 0 is the default when the reply has no userId; only the first message is
				// compared with it.
				int userId = 0;
				if (json_data.has("userId"))
					try {
						userId = json_data.getInt("userId");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				if (json_data.has("tagMessages"))
					try {
						JSONArray tagMessagesJson = new JSONArray();
						tagMessagesJson = json_data.getJSONArray("tagMessages");

						for (int i = 0; i < tagMessagesJson.length(); i++) {
							JSONObject obj = (JSONObject) tagMessagesJson.get(i);

							// A first message written by userId goes to messageView, and every
							// other message is appended to info.messages. For example, owner 7
							// with messages by 7, 3, 7 puts the first in messageView and the last
							// two in the list.
							if (i == 0 && obj.getInt("userId") == userId)
								info.messageView.setText(obj.getString("tagMessage"));
							else
								info.messages.add(obj);
						}
						// The list adapter is refreshed once, after all messages are added.
						info.adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}

			} else if (status != null && status.equals("deviceIdMisMatch")) {
				info.progressDialog.dismiss();
				// Only this status shows an alert, passing true to showAlert; invalidData and any
				// other status just close the dialog.
				StartActivity.showAlert(info, "Your last logIn in another device. You need to logIn once again in this device.", true);
			} else if (status != null && status.equals("invalidData")) {
				info.progressDialog.dismiss();
			} else {
				info.progressDialog.dismiss();
			}
		} else {
			info.progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created on the UI thread and stored on info so applyTagDetail can dismiss it; touching
		// outside does not close it.
		info.progressDialog = new ProgressDialog(info);
		info.progressDialog.setMessage("Getting info...");
		info.progressDialog.setCanceledOnTouchOutside(false);
		info.progressDialog.show();
	}
}
