/*
 * Posts the login form in the background and, back on the UI thread, turns the JSON reply into
 * saved session state, a screen change or an alert. onPreExecute shows a progress dialog kept on
 * the fragment, doInBackground hands off to sendRequest, which fills fragment.responseText, and
 * onPostExecute hands off to handleResult, which parses that text and dismisses the dialog on
 * every branch. All data moves through fields of the shared AuthFragment, so its username and
 * password must be set before execute.
 */
package com.alnora.washere.alert;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract without abstract methods, so only a subclass can be instantiated.
 */
abstract class LoginTask extends AsyncTask{
		
		final AuthFragment fragment;

		LoginTask(AuthFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Runs on the background thread; the arguments are ignored and its only return is null, so
		 * the outcome travels only through fragment.responseText.
		 */
		protected Integer sendRequest(Void... urls) {
			// Cleared first so a reply left by an earlier task on the same fragment is not read as
			// this one's.
			fragment.responseText = null;
			HttpClient httpClient = new DefaultHttpClient();
			String loginUrlString = "login";
			HttpPost httpPost = new HttpPost("https://api.example/" + loginUrlString);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email",
					fragment.username));
			nameValuePairs.add(new BasicNameValuePair("password",
					fragment.password));
			nameValuePairs.add(new BasicNameValuePair("client", "android"));
			nameValuePairs.add(new BasicNameValuePair("userType", "user"));
			nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
			// deviceId comes from the process-wide UserSession; the other fixed pairs name the
			// client type, user role and app.
			nameValuePairs.add(new BasicNameValuePair("deviceId", UserSession.session.getDeviceId()));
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
				// Decoded as UTF-8 with an 8-character buffer; a null responseStream makes this
				// constructor throw, the empty catch swallows it, and responseText stays null.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fragment.responseStream, "UTF-8"),
						8);
				fragment.responseBuilder = new StringBuilder();
				String line = null;
				// The first line is appended outside the loop, so an empty body yields the text
				// "null\n" instead of null; that text fails JSON parsing and ends in the generic
				// connection alert.
				fragment.responseBuilder.append(reader.readLine() + "\n");
				while ((line = reader.readLine()) != null) {
					// Each line gets a trailing newline, so a one-line body {...} becomes
					// "{...}\n", which JSONObject still parses.
					fragment.responseBuilder.append(line + "\n");
				}
				fragment.responseText = fragment.responseBuilder.toString();
			} catch (Exception e) {

			} finally {
				IOUtils.closeQuietly(fragment.responseStream);
				// Runs on every path; closeQuietly ignores a null stream, and the manager is shut
				// down because this client was created for this call alone.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		/* This method is invoked by the onPostExecute() method */
		protected void handleResult(Integer result) {
			// Runs on the UI thread; result is null and unused, and the super call only reaches
			// AsyncTask's own onPostExecute.
			super.onPostExecute(result);
			String response = null;
			JSONObject jsonObj = null;
			// Any body text, valid JSON or not, clears every login and sign-up input before the
			// reply is examined, so the forms empty out on rejections too.
			if (fragment.responseText != null) {
				fragment.usernameField.setText("");
				fragment.passwordLoginField.setText("");
				fragment.emailField.setText("");
				fragment.passwordField.setText("");
				fragment.firstNameField.setText("");
				fragment.lastNameField.setText("");
				fragment.verifyPasswordField.setText("");
				fragment.termsCheckBox.setChecked(false);
				
				try {
					// Expects a body like {"result":{"response":"success",...}}; jsonObj is
					// assigned before response, so a non-null response guarantees jsonObj is
					// usable in the success branch.
					jsonObj = new JSONObject(fragment.responseText)
							.getJSONObject("result");
					response = jsonObj.getString("response");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// "success" and "failure" match exactly while "inActive" and "invalidData" ignore
				// case, so "INVALIDDATA" gets the misspelling alert but "Success" falls to the
				// final else.
				if (response != null && response.equals("success")) {

					String firstName = "";
					String lastName = "";
					// Defaults survive a partial reply: if lastName is missing, firstName keeps
					// its value, lastName stays empty and userId stays 0 because getInt is never
					// reached.
					int userId = 0;
					try {
						firstName = jsonObj.getString("firstName");
						lastName = jsonObj.getString("lastName");
						userId = jsonObj.getInt("userId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					SharedPreferences sharedpreferences = fragment.getActivity().getSharedPreferences("wasHere_sharedPreferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					
					editor.putString("emailId", fragment.username);
					editor.putString("password", fragment.password);
					editor.putString("firstName", firstName);
					editor.putString("lastName", lastName);
					editor.putInt("userId", userId);
					// userLoginStatus 1 marks a logged-in user, the same value given to
					// UserSession below.
					editor.putInt("userLoginStatus", 1);
					
					UserSession.session.setEmail(fragment.username);
					UserSession.session.setPassword(fragment.password);
					UserSession.session.setFirstName(firstName);
					UserSession.session.setLastName(lastName);
					UserSession.session.setLoginStatus(1);
					UserSession.session.setUserId(userId);
					// commit writes the preferences synchronously, after the in-memory session
					// already holds the same values and before the fragment is replaced.
					editor.commit();
					// Continue to the tagging screen when a URI was handed over, otherwise to the home screen
					Bundle bundle = fragment.getArguments();
					if(bundle != null && bundle.containsKey("URI")){
						FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager()
								.beginTransaction();
						// The whole argument bundle, URI included, is forwarded to the tagging
						// fragment.
						fragment.newTagFragment.setArguments(bundle);
						ft.replace(R.id.fragment_container,
								fragment.newTagFragment, "newTag");
						ft.commit();
					}else{
					FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.fragment_container, fragment.homeFragment,
							"Home");
					ft.commit();
					}
					// This is the dialog created in onPreExecute; every other branch dismisses it
					// as well.
					fragment.progressDialog.dismiss();
				} else if (response != null && response.equalsIgnoreCase("inActive")) {
					fragment.progressDialog.dismiss();
					StartActivity
							.showAlert(
									fragment.getActivity(),
									"please verify your email by clicking on the link sent to your email id",
									false);
				} else if (response != null && response.equalsIgnoreCase("invalidData")) {
					fragment.progressDialog.dismiss();
					StartActivity
							.showAlert(fragment.getActivity(),
									"It looks like you entered a slight misspelling of your email or password",
									false);
				} else if (response != null && response.equals("failure")) {
					fragment.progressDialog.dismiss();
					StartActivity.showAlert(fragment.getActivity(),
							"Service is not available please try later", false);
				} else {
					// Reached for a null response, from bad JSON or a missing key, and for any
					// unrecognised value.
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
			// The caller must pass a Void array such as new Void[0]; a bare execute() supplies an
			// Object[] and this cast throws ClassCastException.
			return sendRequest((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created before the background work starts and kept on the fragment, where
			// handleResult dismisses it.
			fragment.progressDialog = new ProgressDialog(fragment.getActivity());
			fragment.progressDialog.setMessage("Logging in...");
			fragment.progressDialog.show();
		}

	}
