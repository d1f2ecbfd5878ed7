/*
 * Robolectric tests of the edit-viewers screen. Users send, accept, remove and confirm viewer
 * requests either from the viewer list or from the search drop-down, and search results are paged.
 * The helpers switch between users in one run by logging off and back in. Each list is written as
 * a string of icon names, so a test can wait for the whole list's state after every tap and assert
 * it. State is also checked through StartActivity's static friendMap and notificationMap and the
 * static EditViewerFragment.viewerAdapter.
 */
package com.alnora.washere.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alnora.washere.AppTest;
import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.adapter.ContactListAdapter;
import com.alnora.washere.model.friend.ContactEntry;
import com.washere.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class EditViewerFragmentTest extends AppTest {

	public static StartActivity user(String email, String first, String last) throws Exception {
		// Every user here has the password password1, which logIn below relies on.
		return newUser(email, "password1", first, last);
	}

	static StartActivity logIn(StartActivity a, String email) {
		logIn(signIn(a), email, "password1");
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Home") != null);
		return a;
	}

	/** Goes back to home, logs off there and, given an address, logs in as that user. */
	public static StartActivity switchTo(StartActivity a, String email) {
		// Popping inclusively from a null name empties the back stack, which brings home back with
		// its logOff button.
		a.getSupportFragmentManager().popBackStackImmediate(null, 1);
		a.findViewById(R.id.logOff).performClick();
		// A null address only logs off. The tests use this right after creating the other user.
		return email == null ? null : logIn(start(), email);
	}

	/** Home > settings > edit viewers, once the viewers have loaded. */
	public static EditViewerFragment openViewers(StartActivity a, String icons) {
		a.findViewById(R.id.imBtnSettings).performClick();
		waitFor(() -> a.findViewById(R.id.editViewer) != null);
		a.findViewById(R.id.editViewer).performClick();
		// The adapter is filled after a load, so the wait lasts until it exists and its icons
		// match, not just until the screen opens.
		waitFor(() -> EditViewerFragment.viewerAdapter != null && icons(EditViewerFragment.viewerAdapter).equals(icons));
		return (EditViewerFragment) a.getSupportFragmentManager().findFragmentByTag("EditViewer");
	}

	/** The rows' icons, e.g. "okey delete". */
	public static String icons(ListAdapter adapter) {
		// Icons are joined with spaces. An empty adapter gives "", and any icon not listed, such
		// as the load-more row's, is named "more".
		String s = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			int id = ((ContactEntry) adapter.getItem(i)).getIconResId();
			s += " " + (id == R.drawable.add ? "add" : id == R.drawable.request_sent ? "sent" : id == R.drawable.request_received
					? "received" : id == R.drawable.okey ? "okey" : id == R.drawable.delete ? "delete" : "more");
		}
		return s.trim();
	}

	/** Taps the icon of a viewer row and waits for the list to show the given icons. */
	static void tapRow(int position, String icons) {
		// A fresh row view is rendered for the position each time, and its icon click acts on that
		// row's entry.
		EditViewerFragment.viewerAdapter.getView(position, null, null).findViewById(R.id.icon).performClick();
		waitFor(() -> icons(EditViewerFragment.viewerAdapter).equals(icons));
	}

	/** Types into the search field and waits for the drop-down the search gives. */
	static ListAdapter search(EditViewerFragment f, String text, String icons) {
		ListAdapter before = f.searchField.getAdapter();
		f.searchField.setText(text);
		// Waiting for a different adapter than the one before makes sure the drop-down checked
		// below comes from this search and not an older one.
		waitFor(() -> f.searchField.getAdapter() != before);
		assertEquals(icons, icons(f.searchField.getAdapter()));
		return f.searchField.getAdapter();
	}

	/** Taps the icon of a drop-down row and waits for the drop-down to show the given icons. */
	static void tapFound(ListAdapter drop, int position, String icons) {
		drop.getView(position, null, null).findViewById(R.id.addFriend).performClick();
		waitFor(() -> icons(drop).equals(icons));
	}

	@Test
	public void listAcceptsRemovesAndConfirmsAndTheOtherUserSeesIt() throws Exception {
		// The last name is made from the hash of an address that is new in this run, so a search
		// on it finds only the users made here.
		String a = newEmail("ann"), b = newEmail("bob"), last = "List" + a.hashCode();
		// The second user is created first and then logged off, so the first user is created on a
		// fresh start.
		switchTo(user(b, "Bob", last), null);
		StartActivity act = user(a, "Ann", last);
		tapFound(search(openViewers(act, ""), last, "add"), 0, "sent");
		act.getSupportFragmentManager().popBackStackImmediate(null, 1);
		openViewers(act, "sent");

		act = switchTo(act, b);
		openViewers(act, "received");
		tapRow(0, "delete");
		// Accepting removes the received notice and leaves one viewer in friendMap, and the row's
		// icon turns to delete.
		assertEquals("[]1", StartActivity.notificationMap.keySet() + "" + StartActivity.friendMap.size());

		act = switchTo(act, a);
		openViewers(act, "okey delete"); // Bob accepted, and is a viewer
		tapRow(1, "okey"); // removed, Bob's notice is still confirmed
		// Confirming the row that is left empties the list, which the helper writes as "".
		tapRow(0, "");
		assertEquals("{}{}", StartActivity.friendMap + "" + StartActivity.notificationMap);

		act = switchTo(act, b);
		openViewers(act, "okey"); // Ann removed Bob
		tapRow(0, "");
		assertEquals("{}{}", StartActivity.friendMap + "" + StartActivity.notificationMap);
	}

	@Test
	public void dropDownSendsAcceptsRemovesAndConfirms() throws Exception {
		String a = newEmail("ann"), b = newEmail("bob"), last = "Drop" + a.hashCode();
		switchTo(user(b, "Bob", last), null);
		StartActivity act = user(a, "Ann", last);
		ListAdapter drop = search(openViewers(act, ""), last, "add"); // Ann herself is not offered
		tapFound(drop, 0, "sent");
		// Sending from the drop-down records a notification whose JSON action is
		// friendRequestSent.
		assertEquals("friendRequestSent", StartActivity.notificationMap.values().iterator().next().getJson().getString("action"));

		act = switchTo(act, b);
		drop = search(openViewers(act, "received"), last, "received");
		// Accepting from the drop-down clears the notice and adds the viewer, and the row's icon
		// becomes delete.
		tapFound(drop, 0, "delete");
		assertEquals("{}", StartActivity.notificationMap + "");
		assertFalse(StartActivity.friendMap.isEmpty());
		// A second tap on the same row removes the viewer again, so the row offers add.
		tapFound(drop, 0, "add");
		assertEquals("{}", StartActivity.friendMap + "");

		act = switchTo(act, a);
		// The sender sees the removal as okey in both the list and the drop-down. Confirming it
		// turns the row back to add and leaves both maps empty.
		drop = search(openViewers(act, "okey"), last, "okey");
		tapFound(drop, 0, "add");
		assertEquals("{}{}", StartActivity.friendMap + "" + StartActivity.notificationMap);
	}

	@Test
	public void aRecycledRowShowsNoEmailOfTheContactBefore() throws Exception {
		List<ContactEntry> rows = new ArrayList<ContactEntry>();
		rows.add(new ContactEntry(new JSONObject("{userId:1,firstName:Ann,email:'ann@mail.example'}"), R.drawable.delete));
		rows.add(new ContactEntry(new JSONObject("{userId:2,firstName:Bob}"), R.drawable.delete));
		ContactListAdapter adapter = new ContactListAdapter(start(), rows);
		// The row view of position 0 is passed as convertView for position 1, as a ListView does
		// when it recycles rows. The second contact has no email, so the field must end up blank.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.email)).getText().toString());
	}

	@Test
	public void loadMorePagesThroughTheFoundUsers() throws Exception {
		String last = "Many" + newEmail("x").hashCode();
		// 60 users share the last name, so the search shows 50 rows and a load-more row, and the
		// second page holds the other 10.
		for (int i = 0; i < 60; i++) {
			String email = newEmail("many");
			post("signUp", "email", email, "password", "password1", "firstName", "Many", "lastName", last);
			activate(email);
		}
		StartActivity act = user(newEmail("ann"), "Ann", "Searcher");
		// The drop-down is expected to hold 50 add rows followed by one row of another icon, the
		// load-more row.
		ListAdapter drop = search(openViewers(act, ""), last, ("add ".repeat(50) + "more").trim());

		// Position 50 is the row right after the 50 results.
		drop.getView(50, null, null).findViewById(R.id.emailForFriend).performClick(); // "Load more..."
		waitFor(() -> act.getSupportFragmentManager().findFragmentByTag("FriendSuggestion") != null);
		FriendSuggestionFragment more = (FriendSuggestionFragment) act.getSupportFragmentManager().findFragmentByTag("FriendSuggestion");
		waitFor(() -> more.suggestionList.getAdapter().getCount() == 10);
		// The suggestion screen opens on the second of two pages, with 10 users and previous
		// enabled.
		assertEquals("2/2", more.pageLabel.getText() + "");
		assertTrue(act.findViewById(R.id.previousButton).isEnabled());

		act.findViewById(R.id.previousButton).performClick();
		waitFor(() -> more.suggestionList.getAdapter().getCount() == 50);
		assertEquals("1/2", more.pageLabel.getText() + "");
		// On the first page, previous is disabled and next leads back to the 10 users.
		assertFalse(act.findViewById(R.id.previousButton).isEnabled());
		act.findViewById(R.id.nextButton).performClick();
		waitFor(() -> more.suggestionList.getAdapter().getCount() == 10);
	}
}
