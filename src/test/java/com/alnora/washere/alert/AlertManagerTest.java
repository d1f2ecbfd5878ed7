/*
 * Tests the home screen (AlertManager) against BackendServer. The app's own user is created
 * through the UI, while other users, their friend requests, friendships and tags are posted
 * straight to the server. A new StartActivity then loads home, and the test waits for
 * StartActivity's static maps and preferences to fill. Auth blocks are flat name/value arrays
 * whose element at index 7 is the user's id, passed on as friendId or inside alertUser. Further
 * tests cover the blinking alerts button, push registration, screen navigation, logging off, and
 * being logged off by a login on another device.
 */
package com.alnora.washere.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.alnora.washere.AppTest;
import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import backend.BackendServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AlertManagerTest extends AppTest {

	/** Posts a form to the stand-in for the caller whose auth block (key/value pairs) is given. */
	static String post(String path, Object[] auth, Object... fields) throws Exception {
		// The auth pairs come first in the form body, followed by the request's own fields.
		return AppTest.post(path, Stream.concat(Arrays.stream(auth), Arrays.stream(fields)).toArray());
	}

	/** Another user, signed up, activated and logged in on another phone: its auth block. */
	static Object[] other(String first) throws Exception {
		String email = newEmail(first);
		// A device id derived from the address gives each of these users a phone of its own. The
		// account must be activated before login succeeds.
		Object[] auth = { "email", email, "password", "secret12", "deviceId", "phone-" + email };
		post("signUp", auth, "firstName", first, "lastName", "X");
		activate(email);
		int id = new JSONObject(post("login", auth)).getJSONObject("result").getInt("userId");
		// The returned block repeats the auth pairs and appends userId, which puts the id at index
		// 7.
		return new Object[] { "email", email, "password", "secret12", "deviceId", "phone-" + email, "userId", id };
	}

	/** The logged-in user's auth block, on this device (whose id is the ANDROID_ID AppTest gives it). */
	static Object[] me() {
		return new Object[] { "email", UserSession.session.getEmail(), "password", UserSession.session.getPassword(),
				"deviceId", Objects.toString(UserSession.session.getDeviceId(), ""), "userId", UserSession.session.getUserId() };
	}

	/** A new user, signed up and logged in through the app; home is then loaded. */
	static StartActivity user(String name) throws Exception {
		StartActivity activity = newUser(newEmail(name), "secret12", name, "X");
		// Lets home's background loads end before the test posts anything, so they cannot pick up
		// the test's data early.
		settle();
		return activity;
	}

	static void tag(Object[] owner, int status, String alertUser) throws Exception {
		// Every tag sits at the same point. alertUser is a JSON array of the user ids to alert,
		// for example "[12]".
		post("createTag", owner, "latitude", "1.5", "longitude", "2.5", "tagStatus", status, "tagLocation", "Park",
				"image", "AAAA", "tagMessage", "hi", "alertUser", alertUser);
	}

	static android.view.View alertsButton(StartActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag("Home").getView().findViewById(R.id.imBtnAlerts);
	}

	@Test
	public void homeLoadsViewersTagsAndAlerts() throws Exception {
		user("home");
		// Fay's request is accepted, so she becomes a friend; Gus's stays pending, so he is a
		// notification. Fay's tag alerts me, and my own public and private tags give one of each,
		// so every map must reach size 1.
		Object[] me = me(), fay = other("Fay"), gus = other("Gus");
		post("sendFriendRequest", fay, "friendId", me[7], "name", "Fay X");
		post("addFriend", me, "friendId", fay[7]);
		post("sendFriendRequest", gus, "friendId", me[7], "name", "Gus X");
		tag(fay, 0, "[" + me[7] + "]");
		tag(me, 0, "[]");
		tag(me, 1, "[]");
		start();
		waitFor(() -> StartActivity.friendMap.size() == 1 && StartActivity.notificationMap.size() == 1
				&& StartActivity.publicTagMap.size() == 1 && StartActivity.privateTagMap.size() == 1
				&& StartActivity.alertMap.size() == 1);
		assertTrue(StartActivity.friendMap.containsKey(String.valueOf(fay[7])));
		assertEquals(fay[7], StartActivity.friendIdMap.get("Fay"));
		assertEquals("friendRequestReceived", StartActivity.notificationMap.get(String.valueOf(gus[7])).getJson().getString("action"));
		// Having an alert sets the stored alertStatus to 1.
		assertEquals(1, StartActivity.preferences.getInt("alertStatus", 0));
	}

	@Test
	public void homeKeepsItsViewersAndAlertsWhenTheServerCannotBeReached() throws Exception {
		user("offline");
		Object[] me = me(), kim = other("Kim");
		post("sendFriendRequest", kim, "friendId", me[7], "name", "Kim X");
		post("addFriend", me, "friendId", kim[7]);
		tag(kim, 0, "[" + me[7] + "]");
		StartActivity activity = start();
		waitFor(() -> StartActivity.friendMap.size() == 1 && StartActivity.alertMap.size() == 1);
		// Made unreachable only after the first load has filled the maps; AppTest resets it after
		// each test.
		BackendServer.down = true;
		// Going to the tag screen, then its album, then back home builds a new home whose loads
		// all fail. The maps and alertStatus must still hold what the first load stored.
		for (int button : new int[] { R.id.imBtnTag, R.id.album, R.id.homeAlbumScreen }) // a new home loads again
			TagFragmentTest.click(activity, button);
		settle();
		assertEquals(1, StartActivity.friendMap.size());
		assertEquals(kim[7], StartActivity.friendIdMap.get("Kim"));
		assertEquals(1, StartActivity.alertMap.size());
		assertEquals(1, StartActivity.preferences.getInt("alertStatus", 0));
	}

	@Test
	public void alertsButtonBlinksWhileAlertsAreUnread() throws Exception {
		StartActivity first = user("blink");
		assertNull(alertsButton(first).getAnimation());
		Object[] me = me();
		tag(other("Ida"), 0, "[" + me[7] + "]");
		// A second start is needed because the first home loaded before Ida's tag existed.
		StartActivity second = start();
		waitFor(() -> alertsButton(second).getAnimation() != null);
		// Marks the alert read on the server only, so the next home starts blinking from the
		// stored state until its load finds no unread alert.
		post("readAlert", me, "tagId", ((JSONObject) StartActivity.alertMap.values().iterator().next()).getInt("tagId"));
		StartActivity third = start();
		assertNotNull(alertsButton(third).getAnimation());
		waitFor(() -> alertsButton(third).getAnimation() == null);
	}

	@Test
	public void deviceIsRegisteredForPushAndTheStoredIdReused() throws Exception {
		user("push");
		SharedPreferences gcm = RuntimeEnvironment.getApplication().getSharedPreferences("com.washere", 0);
		// Waits for the first registration to store an id, then replaces it with a known value.
		waitFor(() -> !gcm.getString("registration_id", "").isEmpty());
		String stored = "stored-" + UserSession.session.getEmail();
		gcm.edit().putString("registration_id", stored).commit();
		start();
		// A second "Saving regId" log shows that the new start went through registration again.
		waitFor(() -> ShadowLog.getLogsForTag("PlayServicesHelper").stream().filter(l -> l.msg.startsWith("Saving regId")).count() == 2);
		Object[] me = me();
		post("sendFriendRequest", other("Ned"), "friendId", me[7], "name", "Ned X");
		// The friend request push must reach the replaced id, showing that the stored id is sent
		// to the server. The message begins with the action and sender name separated by
		// backticks.
		List<Map<String, String>> pushes = BackendServer.takePushes(stored);
		assertEquals(1, pushes.size());
		assertTrue(pushes.get(0).get("Message").startsWith("friendRequestReceived`Ned X`"));
	}

	@Test
	public void buttonsOpenTheirScreensAndHomeReturns() throws Exception {
		StartActivity activity = user("buttons");
		FragmentManager fm = activity.getSupportFragmentManager();
		// Each pair is the home button that opens a screen and that screen's button that returns
		// home. Opening adds exactly one back-stack entry, and returning pops it back to zero.
		int[][] buttons = { { R.id.imBtnView, R.id.homeViewScreen }, { R.id.imBtnTag, R.id.homeTagScreen },
				{ R.id.imBtnAlerts, R.id.homeAlertsScreen }, { R.id.imBtnSettings, R.id.homeSettingScreen } };
		String[] screens = { "Viewer", "Tag", "Alerts", "Setting" };
		for (int i = 0; i < 4; i++) {
			String screen = screens[i];
			activity.findViewById(buttons[i][0]).performClick();
			waitFor(() -> fm.findFragmentByTag(screen) != null && fm.findFragmentByTag(screen).isVisible());
			assertEquals(1, fm.getBackStackEntryCount());
			activity.findViewById(buttons[i][1]).performClick();
			waitFor(() -> fm.findFragmentByTag("Home").isVisible() && fm.getBackStackEntryCount() == 0);
		}
	}

	@Test
	public void logOffClearsTheLoginAndShowsSignIn() throws Exception {
		StartActivity activity = user("logoff");
		// A file in the cache directory must be deleted by log off along with the stored emailId.
		File cached = new File(activity.getCacheDir(), "thumb");
		assertTrue(cached.createNewFile());
		activity.findViewById(R.id.logOff).performClick();
		assertFalse(StartActivity.preferences.contains("emailId"));
		assertFalse(cached.exists());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The started intent must lead back to a StartActivity that shows sign-in.
		assertNotNull(signIn(Robolectric.buildActivity(StartActivity.class, next).setup().get()));
	}

	@Test
	public void anotherDevicesLoginLogsThisOneOff() throws Exception {
		user("moved");
		// Logging the same account in on a device named "phone" makes the server treat this
		// device's session as replaced.
		post("login", new Object[] { "email", UserSession.session.getEmail(), "password", "secret12", "deviceId", "phone" });
		StartActivity activity = start();
		// home's loads show it through StartActivity.showAlert, the push registration in a dialog whose OK logs off
		waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 2);
		// Both dialogs must carry the same message; pressing OK on each closes them, and the push
		// dialog's OK also logs off.
		for (Dialog d : ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).toArray(Dialog[]::new)) {
			assertEquals("Your last logIn in another device. You need to logIn once again in this device.",
					((TextView) d.findViewById(R.id.message)).getText() + "");
			d.findViewById(R.id.buttonOk).performClick();
		}
		assertFalse(StartActivity.preferences.contains("emailId"));
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
