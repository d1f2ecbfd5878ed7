/*
 * Registers a new account in the background from sign-up values held on the fragment and reports
 * the outcome in an alert. onPreExecute shows a progress dialog, sendRequest posts email, password
 * and names plus fixed client, role and app fields, storing the reply in fragment.responseText,
 * and handleResult clears both forms, reads result.response from the JSON and dismisses the dialog
 * on every branch. Unlike login, a successful reply starts no session; it only asks the user to
 * verify the email.
 */
package com.alnora.washere.alert;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;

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

/**
 * Abstract without abstract methods, so only a subclass can be instantiated.
 */
abstract class SignUpTask extends AsyncTask {
		final AuthFragment fragment;

		SignUpTask(AuthFragment fragment) {
			this.fragment = fragment;
		}

		protected Integer sendRequest(Void... urls) {
			// Reset first; handleResult treats null text as a failed connection.
			fragment.responseText = null;
			HttpClient httpClient = new DefaultHttpClient();
			String signUpUrlString = "signUp";
			HttpPost httpPost = new HttpPost("https://api.example/" + signUpUrlString);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// email, signUpPassword, firstName and lastName must be set on the fragment before
			// execute, since they are read here on the background thread.
			nameValuePairs.add(new BasicNameValuePair("email",
					fragment.email));
			nameValuePairs.add(new BasicNameValuePair("password",
					fragment.signUpPassword));
			nameValuePairs.add(new BasicNameValuePair("firstName",
					fragment.firstName));
			nameValuePairs.add(new BasicNameValuePair("lastName",
					fragment.lastName));
			nameValuePairs.add(new BasicNameValuePair("client", "android"));
			nameValuePairs.add(new BasicNameValuePair("userType", "user"));
			nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseEntity = response.getEntity();
				// Stored on the fragment so the finally block below can close it.
				fragment.responseStream = responseEntity.getContent();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Decoded as ISO-8859-1 with an 8-character buffer; a null responseStream throws
				// here, is logged, and leaves responseText null.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fragment.responseStream, "iso-8859-1"),
						8);
				fragment.responseBuilder = new StringBuilder();
				String line = null;
				// An empty body yields "null\n", which fails JSON parsing and shows the connection
				// alert.
				fragment.responseBuilder.append(reader.readLine() + "\n");
				while ((line = reader.readLine()) != null) {
					fragment.responseBuilder.append(line + "\n");
				}
				fragment.responseText = fragment.responseBuilder.toString();
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
			} finally {
				// Closes the stream on every path, including after a failed read.
				IOUtils.closeQuietly(fragment.responseStream);
			}
			return null;
		}

		/* This method is invoked by the onPostExecute() method */
		protected void handleResult(Integer result) {
			// result is null and unused; the super call only runs AsyncTask's own onPostExecute.
			super.onPostExecute(result);

			// Any body text, valid JSON or not, clears every login and sign-up input before the
			// reply is examined.
			if (fragment.responseText != null) {
				fragment.usernameField.setText("");
				fragment.passwordLoginField.setText("");
				fragment.emailField.setText("");
				fragment.passwordField.setText("");
				fragment.firstNameField.setText("");
				fragment.lastNameField.setText("");
				fragment.verifyPasswordField.setText("");
				fragment.termsCheckBox.setChecked(false);

				String response = null;
				try {
					// Expects {"result":{"response":...}}; bad JSON or a missing key leaves
					// response null.
					JSONObject jsonObj = new JSONObject(fragment.responseText)
							.getJSONObject("result");
					response = jsonObj.getString("response");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// "success", "alreadyPresent" and "failure" match exactly while "inActive" ignores
				// case, so "INACTIVE" gets the deactivation alert but "Success" gets the
				// connection alert.
				if (response != null && response.equals("success")) {
					fragment.progressDialog.dismiss();
					StartActivity
							.showAlert(
									fragment.getActivity(),
									"Registration was successfully done please verify your email by clicking on the link sent to your email id",
									false);
				} else if (response != null && response.equals("alreadyPresent")) {
					fragment.progressDialog.dismiss();
					StartActivity.showAlert(fragment.getActivity(),
							"User already exists", false);
				} else if (response != null && response.equalsIgnoreCase("inActive")) {
					fragment.progressDialog.dismiss();
					StartActivity.showAlert(fragment.getActivity(),
							"Your account has been deactivated. Please activate your account.", false);
				} else if (response != null && response.equals("failure")) {
					fragment.progressDialog.dismiss();
					StartActivity.showAlert(fragment.getActivity(),
							"Service is not available please try later", false);
				} else {
					// Covers a null response and any unrecognised value.
					fragment.progressDialog.dismiss();
					StartActivity.showAlert(fragment.getActivity(),
							"not able to connect with server", false);
				}
			} else {
				// No body text was read at all.
				fragment.progressDialog.dismiss();
				StartActivity.showAlert(fragment.getActivity(),
						"not able to connect with server", false);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Needs a Void array argument such as new Void[0]; a bare execute() makes this cast
			// throw ClassCastException.
			return sendRequest((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept on the fragment for handleResult to dismiss.
			fragment.progressDialog = new ProgressDialog(fragment.getActivity());
			fragment.progressDialog.setMessage("Signing up...");
			// Touches outside the dialog do not close it while the request runs.
			fragment.progressDialog.setCanceledOnTouchOutside(false);
			fragment.progressDialog.show();
		}

	}
