/*
 * Robolectric tests of the settings dialogs for changing the password and deleting the account.
 * Each dialog is opened from home through open and filled through set. Users come from
 * AlertManagerTest.user, and the cases take secret12 as their current password. Results are
 * checked from the message shown, the session and preferences, and direct backend calls through
 * AlertManagerTest.post.
 */
package com.alnora.washere.alert;

import static com.alnora.washere.alert.AlertManagerTest.post;
import static com.alnora.washere.alert.AlertManagerTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.alnora.washere.AppTest;
import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppTest {


	/** Opens Settings from home, then the dialog behind one of its buttons. */
	static Dialog open(StartActivity activity, int button) {
		activity.findViewById(R.id.imBtnSettings).performClick();
		// The button only exists once the settings screen has loaded, so the click waits for it.
		waitFor(() -> activity.findViewById(button) != null);
		activity.findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void set(Dialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	static void changePassword(Dialog dialog, String current, String next, String confirm) {
		set(dialog, R.id.currentPassword, current);
		set(dialog, R.id.newPassword, next);
		set(dialog, R.id.confirmPassword, confirm);
		dialog.findViewById(R.id.ok).performClick();
	}

	@Test
	public void changePasswordChecksTheFields() throws Exception {
		Dialog dialog = open(user("checks"), R.id.changePassword);
		// Each case breaks one rule in turn: wrong current password, fewer than eight characters,
		// same as the current password, then a confirmation that differs.
		String[][] cases = { { "wrong123", "newpass12", "newpass12", "It looks like you entered a slight misspelling of your current password" },
				{ "secret12", "short", "short", "Password should contain atleast 8 characters" },
				{ "secret12", "secret12", "secret12", "New password look like same as current password" },
				{ "secret12", "newpass12", "newpass34", "Password missmatch" } };
		for (String[] c : cases) {
			changePassword(dialog, c[0], c[1], c[2]);
			assertEquals(c[3], message());
			// A failed check keeps the dialog open, which is what lets the same dialog be filled
			// again for the next case.
			assertTrue(dialog.isShowing());
		}
	}

	@Test
	public void changePasswordKeepsTheNewPassword() throws Exception {
		StartActivity activity = user("change");
		changePassword(open(activity, R.id.changePassword), "secret12", "newpass12", "newpass12");
		assertEquals("Password has been changed successfully. \nIt will effect in your next login", message());
		// The new password replaces the old one in both the session and preferences.
		assertEquals("newpass12", UserSession.session.getPassword());
		assertEquals("newpass12", StartActivity.preferences.getString("password", null));
		String email = UserSession.session.getEmail();
		// The backend accepts a log-in with the new password, so the change reached the server and
		// not only the device.
		assertTrue(post("login", new Object[] { "email", email, "password", "newpass12", "deviceId", "" }).contains("success"));
	}

	@Test
	public void changePasswordAfterAnotherDevicesLoginSaysSoAndGoesHome() throws Exception {
		StartActivity activity = user("elsewhere");
		// A log-in from another device id before the change makes the server refuse the change
		// from this device.
		post("login", new Object[] { "email", UserSession.session.getEmail(), "password", "secret12", "deviceId", "phone" });
		changePassword(open(activity, R.id.changePassword), "secret12", "newpass12", "newpass12");
		assertEquals("Your last logIn in another device. You need to logIn once again in this device.", message());
		// No progress dialog may stay on screen after that refusal.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// An empty back stack means the app has returned to home.
		waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
	}

	@Test
	public void deleteAccountForgetsTheUser() throws Exception {
		StartActivity activity = user("delete");
		String email = UserSession.session.getEmail();
		Dialog dialog = open(activity, R.id.deleteAccount);
		set(dialog, R.id.typePassword, "wrong123");
		dialog.findViewById(R.id.ok).performClick();
		// A wrong password is refused and leaves the account in place, so the same dialog is
		// filled again.
		assertEquals("It looks like you entered a slight misspelling of your password", message());
		set(dialog, R.id.typePassword, "secret12");
		dialog.findViewById(R.id.ok).performClick();
		// Deleting the account starts a new activity. The test waits for that before checking that
		// the stored address is gone.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertFalse(StartActivity.preferences.contains("emailId"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The started intent is built into a fresh activity to reach the sign-in screen it leads
		// to.
		AuthFragment auth = signIn(Robolectric.buildActivity(StartActivity.class, next).setup().get());
		logIn(auth, email, "secret12");
		// The deleted account's old credentials no longer log in.
		assertEquals("It looks like you entered a slight misspelling of your email or password", message());
	}
}
