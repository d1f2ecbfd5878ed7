/*
 * Runs a GCM push end to end. Ann and Bob sign up on the same device, so they share one
 * registration id. Bob's request goes to the backend, the push kept for that id is taken and
 * broadcast to the app, and the service that the broadcast starts is run by hand. Each test then
 * checks the screen that the push refreshed, notification 1, and the screen its content intent
 * opens. annAndBob must run first, because bobPosts needs bobId and Bob's logged-in session for
 * its credentials.
 */
package com.alnora.washere.googleCloudMessaging;

import static com.alnora.washere.alert.EditViewerFragmentTest.icons;
import static com.alnora.washere.alert.EditViewerFragmentTest.openViewers;
import static com.alnora.washere.alert.EditViewerFragmentTest.switchTo;
import static com.alnora.washere.alert.EditViewerFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;

import com.alnora.washere.AppTest;
import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class GcmBroadcastReceiverTest extends AppTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String registrationId() {
		// The registration id the app saved in its private preferences, named after the package.
		// It is an empty string until one is saved.
		return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getString("registration_id", "");
	}

	static Notification posted() {
		// The notification posted under id 1, or null if there is none.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/** Plays GCM: hands the message the server kept to the receiver, then runs the service it started as the system does. */
	static void deliver(Map<String, String> message) {
		// The action and package category of a GCM receive broadcast. Each message entry is copied
		// as a string extra.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName());
		for (Map.Entry<String, String> e : message.entrySet())
			gcm.putExtra(e.getKey(), e.getValue());
		shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
		app().sendBroadcast(gcm);
		// Waits for a wake lock to be held as the sign that the broadcast was handled. That lock
		// is captured so the end of the method can wait on the same one.
		waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Robolectric only records started services, so the test takes the recorded intent and
		// runs GCMIntentService itself, with flags 0 and startId 1.
		Intent started = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// The service releasing the lock marks the end of its handling.
		waitFor(() -> !lock.isHeld());
	}

	/**
	 * annId and bobId are filled only by annAndBob.
	 */
	String a = newEmail("ann"), b = newEmail("bob");
	int annId, bobId;

	/** Ann and Bob sign up; Bob stays logged in. */
	StartActivity annAndBob() throws Exception {
		StartActivity act = user(a, "Ann", "Pushed");
		// Ann's registration id must be saved before switching away, because Bob's pushes for Ann
		// are later looked up under this same id.
		waitFor(() -> !registrationId().isEmpty());
		annId = UserSession.session.getUserId();
		switchTo(act, null);
		act = user(b, "Bob", "Pusher");
		settle(); // Bob's home has loaded before he posts
		bobId = UserSession.session.getUserId();
		return act;
	}

	/** What Bob's app sends, the server keeps a push for Ann's device; returns it. */
	Map<String, String> bobPosts(String path, String... params) throws Exception {
		// Appends four credential key-value pairs after the caller's params. For example, 4 params
		// give a 12-entry array with the credentials at indexes 4 to 11.
		String[] all = Arrays.copyOf(params, params.length + 8);
		System.arraycopy(new String[] {"userId", "" + bobId, "email", b, "password", "password1", "deviceId",
				UserSession.session.getDeviceId()}, 0, all, params.length, 8);
		post(path, (Object[]) all);
		// takePushes forgets what it returns, so only pushes from this post remain. With none
		// kept, get(-1) throws and the test fails.
		List<Map<String, String>> pushes = backend.BackendServer.takePushes(registrationId());
		return pushes.get(pushes.size() - 1);
	}

	@Test
	public void friendRequestPushRefreshesViewersNotifiesAndOpensThem() throws Exception {
		// Switches back to Ann, who is the push's target.
		StartActivity act = switchTo(annAndBob(), a);
		openViewers(act, "");
		deliver(bobPosts("sendFriendRequest", "friendId", "" + annId, "name", "Bob Pusher"));
		waitFor(() -> icons(((ListView) act.findViewById(R.id.viewerList)).getAdapter()).equals("received"));
		Notification n = posted();
		assertEquals("wasHere", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bob Pusher sent friend request", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) + "");
		// A first push counts 1. This test leaves NotificationTone unset, unlike the alert test,
		// and expects no sound.
		assertEquals(1, n.number);
		assertEquals(null, n.sound);

		// Reopens the app with the intent saved in the notification's PendingIntent.
		StartActivity opened = Robolectric.buildActivity(StartActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		waitFor(() -> opened.getSupportFragmentManager().findFragmentByTag("editViewer") != null
				&& icons(((ListView) opened.findViewById(R.id.viewerList)).getAdapter()).equals("received"));
		assertEquals(2, opened.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void alertPushRefreshesAlertsNotifiesWithSoundAndVibrationAndOpensThem() throws Exception {
		StartActivity act = switchTo(annAndBob(), a);
		// commit writes the preferences synchronously, before the push arrives.
		StartActivity.preferences.edit().putString("NotificationTone", "ON").putString("Vibration", "ON").commit();
		act.findViewById(R.id.imBtnAlerts).performClick();
		waitFor(() -> act.findViewById(R.id.listViewAlertScreen) != null);
		// The count before the push; it must grow by exactly one.
		int alertStatus = StartActivity.preferences.getInt("alertStatus", 0);
		deliver(bobPosts("createTag", "latitude", "1.0", "longitude", "2.0", "firstName", "Bob", "lastName", "Pusher",
				"tagMessage", "hi", "tagLocation", "Quay", "tagStatus", "1", "image", "AAAA", "alertUser", "[" + annId + "]"));
		waitFor(() -> ((ListView) act.findViewById(R.id.listViewAlertScreen)).getAdapter().getCount() == 1);
		assertEquals(alertStatus + 1, StartActivity.preferences.getInt("alertStatus", 0));
		Notification n = posted();
		assertEquals("Bob Pusher sent alert", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) + "");
		// The vibration pattern must have three entries.
		assertTrue(n.sound != null && n.vibrate.length == 3);

		StartActivity opened = Robolectric.buildActivity(StartActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		waitFor(() -> opened.getSupportFragmentManager().findFragmentByTag("alertScreen") != null
				&& ((ListView) opened.findViewById(R.id.listViewAlertScreen)).getAdapter().getCount() == 1);
		assertEquals(1, opened.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void pushForAnotherUserOrNobodyPostsNothing() throws Exception {
		// Bob stays logged in, so the first push for Ann reaches a device where Ann is not the
		// user. The second arrives after switchTo with null. Neither may post a notification or
		// add to notificationMap.
		StartActivity act = annAndBob();
		Map<String, String> forAnn = bobPosts("sendFriendRequest", "friendId", "" + annId, "name", "Bob Pusher");
		deliver(forAnn);
		switchTo(act, null);
		deliver(forAnn);
		assertEquals(null, posted());
		assertTrue(StartActivity.notificationMap.isEmpty());
	}
}
