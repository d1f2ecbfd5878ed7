/*
 * Handles GCM intents delivered through GcmBroadcastReceiver. Regular messages carry a
 * backtick-separated "Message" extra: the push type first, then the sender name, then a JSON
 * object, with the recipient user id last. A push is acted on only when the shared preferences
 * show a logged-in user with that same id. It then updates StartActivity's friend-request or alert
 * map, pings the matching fragment's refresh handler, bumps counters in preferences and posts
 * notification 1. Each intent ends by releasing the receiver's wake lock.
 */
package com.alnora.washere.googleCloudMessaging;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.app.Notification;
import android.util.Log;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.alert.AlertsFragment;
import com.alnora.washere.alert.EditViewerFragment;
import com.alnora.washere.model.friend.ContactEntry;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.washere.R;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {
	
	private NotificationManager notificationManager;
	private static final String TAG = GCMIntentService.class.getSimpleName();
	/**
	 * A message must split into more than this many tokens before its push type is read; a message
	 * holding only the user id still posts a notification, with empty text.
	 */
	int minTokenCount=1;
	int defaultCount = 0;
	SharedPreferences prefs;
	boolean handlingPush;
	public GCMIntentService() {
		super("GcmIntentService");
	}
	
   private void handleGcmMessage(String message) {
		
		try {
			// Example: "alertReceived`Ann`{...}`42" gives userId "42"; a message with no backtick
			// yields a single part, so the whole text must parse as a number.
			String[] parts=message.split("`");
			String userId = parts[parts.length - 1];
			prefs = getApplicationContext()
					.getSharedPreferences(
							"wasHere_sharedPreferences",
							Activity.MODE_PRIVATE);
			int userLoginStatus = prefs.getInt(
					"userLoginStatus", 0);
			if (userLoginStatus == 1) {
				// The stored int id is widened to long for the comparison; a last token that is
				// not a number throws NumberFormatException, which the outer handler swallows, so
				// no notification is posted.
				if (prefs.getInt("userId", 0) == Long.parseLong(userId)) {
					Intent notificationIntent = new Intent(this,
							StartActivity.class);
					String result = "";
					StringTokenizer tokens = new StringTokenizer(message, "`");
					int count = tokens.countTokens();
					if (count > minTokenCount) {
						String pushType = tokens.nextToken();

						if (pushType.equalsIgnoreCase("friendRequestReceived")) {
							result = tokens.nextToken() + " sent friend request";
							notificationIntent.putExtra("type", "friendRequest");

							try {
								JSONObject json;
								try {
									// The JSON's userId becomes the map key as a string; malformed
									// JSON is only printed, and the notification is still posted.
									json = new JSONObject(tokens.nextToken());
									StartActivity.notificationMap.put(
											String.valueOf(json.getInt("userId")),
											new ContactEntry(
													json, R.drawable.request_received));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// The refresh message goes out only while the fragment's instance
								// count is above zero.
								if (EditViewerFragment.getInstanceCount().get() > 0) {
									
									EditViewerFragment.refreshHandler.obtainMessage()
											.sendToTarget();
								}
								
							} catch (NullPointerException np) {
							}

						} else if (pushType.equalsIgnoreCase("alertReceived")) {
							// The alertStatus counter is incremented and committed before the
							// sender token is read, so it rises (for example from 3 to 4) even if
							// the rest of the message is malformed.
							int receivedAlertCount = prefs.getInt(
									"alertStatus", 0);
							receivedAlertCount = receivedAlertCount + 1;
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(
									"alertStatus",
									receivedAlertCount);
							editor.commit();
							result = tokens.nextToken() + " sent alert";
							notificationIntent.putExtra("type", "alert");
							try{
														
								JSONObject json;
								try {
									json = new JSONObject(tokens.nextToken());
									// Alerts are keyed by tagId, so a repeated tagId replaces the
									// earlier entry.
									StartActivity.alertMap.put(String.valueOf(json
										.getInt("tagId")), json);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
								if (AlertsFragment.getInstanceCount().get() > 0) {
									
									AlertsFragment.refreshHandler.obtainMessage()
											.sendToTarget();
								}
								
							} catch (NullPointerException np) {
								
							}
						}
					}

					// Issues the notification
					String msg = result;
					int notificationCount = prefs.getInt("count", 0);
					notificationManager = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);

					// The running count from preferences (for example 4 becomes 5) is shown as the
					// notification number and saved back below.
					notificationCount = notificationCount + 1;

					// NEW_TASK lets a service start the activity; CLEAR_TASK finishes the task's
					// existing activities first.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					notificationIntent.putExtra("message", msg);

					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its type and message extras with those of the latest push.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification.BigTextStyle style = new Notification.BigTextStyle();
					style.bigText(msg);
					Notification.Builder builder = new Notification.Builder(
							this).setSmallIcon(R.drawable.notification)
							.setContentTitle("wasHere").setStyle(style)
							.setContentText(msg).setNumber(notificationCount)
							.setTicker(msg);
					// Sound is added only when the NotificationTone key exists and equals "ON";
					// the contains check keeps the null default from reaching equals.
					if (prefs
							.contains("NotificationTone")) {
						String notificationTone = prefs.getString(
								"NotificationTone",
								null);
						if (notificationTone
								.equals("ON")) {
							Uri soundUri = RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							builder.setSound(soundUri);
						}
					}
					if (prefs.contains("Vibration")) {
						String vibration = prefs.getString(
								"Vibration", null);
						if (vibration.equals("ON")) {
							// The values are milliseconds: wait 1000, vibrate 1000, pause 1000.
							long[] pattern = {1000,1000,1000};
							builder.setVibrate(pattern);	
						}
					}
					builder.setContentIntent(pendingIntent);
					builder.setAutoCancel(true);
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(
							"count", notificationCount);
					editor.commit();
					// The fixed id 1 makes each push replace the previous notification instead of
					// stacking.
					notificationManager.notify(1, builder.build());
				}
			}
		}catch(java.util.NoSuchElementException n){
		
		}catch(IndexOutOfBoundsException i){
			
		}catch(NumberFormatException nf){
			// The message does not end with a user id.
		}
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "new push");
		handlingPush = false;
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your IntentService.
		String messageType = gcm.getMessageType(intent);

		// Intents with no extras skip handling but still release the wake lock below.
		if (!extras.isEmpty()) {
			/*
			 * Filter messages based on message type; other message types
			 * are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Error and deletion texts go through the same parser, which drops them unless
				// their last backtick-separated token is the logged-in user's id.
				handleGcmMessage("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				handleGcmMessage("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// Post notification of received message.
				handleGcmMessage(intent.getStringExtra("Message"));
			}
		}
		// Release the wake lock provided by the GcmBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
