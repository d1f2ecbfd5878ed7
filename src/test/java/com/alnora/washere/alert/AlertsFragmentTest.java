/*
 * Robolectric tests of the alerts screen. One user tags a place and names another user in the
 * tag's alert field. The named user's alert list is then checked for what its row shows, how the
 * alert is marked read after a tap, and how the delete icon removes it. Setup reuses
 * TagFragmentTest's helpers to make the two users viewers of each other through the viewer-row
 * icons before the tag is shared. Results are read from StartActivity's static maps and
 * preferences.
 */
package com.alnora.washere.alert;

import static com.alnora.washere.alert.TagFragmentTest.click;
import static com.alnora.washere.alert.TagFragmentTest.logInAs;
import static com.alnora.washere.alert.TagFragmentTest.shareTag;
import static com.alnora.washere.alert.TagFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.washere.AppTest;
import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.adapter.FriendAutocompleteAdapter;
import com.alnora.washere.model.friend.ContactEntry;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AlertsFragmentTest extends AppTest {

	/** The logged-in user as a search result or request shows them. */
	static JSONObject me() throws Exception {
		// Reads the current UserSession, so it must be called straight after the log-in whose user
		// is wanted, as alertFromFriend does after each user(...).
		return new JSONObject().put("userId", UserSession.session.getUserId()).put("email", UserSession.session.getEmail())
				.put("firstName", UserSession.session.getFirstName()).put("lastName", UserSession.session.getLastName());
	}

	/** Taps the icon of another user's row in the viewer list (add: request, request_received: accept). */
	static void tapViewerIcon(StartActivity activity, JSONObject other, int icon) {
		// A throwaway one-row adapter renders the row for the given user and icon, so its
		// addFriend button can be clicked without typing into a search field.
		List<ContactEntry> rows = new ArrayList<ContactEntry>();
		rows.add(new ContactEntry(other, icon));
		new FriendAutocompleteAdapter(activity, R.layout.list_view_row_item, rows, "").getView(0, null, null)
				.findViewById(R.id.addFriend).performClick();
	}

	/** Bob and Amy become viewers of each other; Amy tags a place naming friends (Bob among them); Bob logs in and opens his alerts. */
	static StartActivity alertFromFriend(String place, String friends) throws Exception {
		String bob = newEmail("bob"), amy = newEmail("amy");
		user(bob, "Bob");
		JSONObject bobJson = me();
		StartActivity activity = user(amy, "Amy");
		JSONObject amyJson = me();
		tapViewerIcon(activity, bobJson, R.drawable.add);
		// The request is recorded once the recipient's id is in notificationMap; waiting here
		// keeps the next log-in from starting before that.
		waitFor(() -> StartActivity.notificationMap.containsKey(bobJson.optString("userId")));
		tapViewerIcon(logInAs(bob), amyJson, R.drawable.request_received);
		// Only after the tagger has the recipient in friendMap can the tagger's alert field name
		// them.
		waitFor(() -> StartActivity.friendMap.containsKey(amyJson.optString("userId")));
		logInAs(amy);
		// The friends string is passed as typed, a comma-separated list of first names such as
		// "Bob," or "Zed, Bob,".
		shareTag(place, "", friends, R.id.publicButtonNewTag);
		StartActivity bobsApp = logInAs(bob);
		// Exactly one alert is expected because every run makes fresh addresses, so the recipient
		// has no older alerts.
		waitFor(() -> StartActivity.alertMap.size() == 1);
		click(bobsApp, R.id.imBtnAlerts);
		return bobsApp;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static ListView list(StartActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listViewAlertScreen);
		// Waits until every adapter item has a child view, so callers can use getChildAt(0)
		// without getting null.
		waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	@Test
	public void alertsListWhoTaggedWhenAndWhere() throws Exception {
		StartActivity activity = alertFromFriend("Eiffel Tower", "Bob,");
		ListView list = list(activity);
		View row = list.getChildAt(0);
		assertEquals("Amy Tester", text(row, R.id.userAlerts));
		assertEquals(new SimpleDateFormat("MM/dd/yy").format(new Date()), text(row, R.id.dateAlerts));
		// The place "Eiffel Tower" is shown cut to its first five characters followed by "...".
		assertEquals("Eiffe...", text(row, R.id.locationAlerts));
		// An unread alert's row is drawn from the alert_red_background resource.
		assertEquals(R.drawable.alert_red_background,
				shadowOf(row.findViewById(R.id.layoutForAlertItem).getBackground()).getCreatedFromResId());
		click(activity, R.id.homeAlertsScreen);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlertManager);
	}

	@Test
	public void tappingAnUnreadAlertShowsItAndReadsIt() throws Exception {
		StartActivity activity = alertFromFriend("Louvre", "Bob,");
		// alertStatus is 1 while an unread alert is waiting, and the tap below must bring it back
		// to 0.
		assertEquals(1, StartActivity.preferences.getInt("alertStatus", 0));
		ListView list = list(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The tap opens a dialog that shows the full place name, not the shortened one from the
		// row.
		assertEquals("Location: Louvre", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.locationAlertInfo)).getText());
		waitFor(() -> StartActivity.preferences.getInt("alertStatus", 0) == 0);
		// Reading the alert also sets readFlag to 1 in the alert's own JSON in alertMap.
		assertEquals(1, ((JSONObject) StartActivity.alertMap.values().iterator().next()).optInt("readFlag"));
	}

	@Test
	public void anUnknownNameDoesNotDropTheNextFriend() throws Exception {
		// Zed is no viewer of the tagger. alertFromFriend only returns once one alert has arrived,
		// so the test passes only if the unknown name is skipped and the name after it is still
		// used.
		alertFromFriend("Louvre", "Zed, Bob,"); // Bob gets the alert
	}

	@Test
	public void deleteIconRemovesTheAlert() throws Exception {
		StartActivity activity = alertFromFriend("Louvre", "Bob,");
		ListView list = list(activity);
		list.getChildAt(0).findViewById(R.id.deleteAlertItem).performClick();
		// Both the static map and the on-screen adapter have to be empty, so removing from only
		// one of them would fail the test.
		waitFor(() -> StartActivity.alertMap.isEmpty() && list.getAdapter().getCount() == 0);
	}
}
