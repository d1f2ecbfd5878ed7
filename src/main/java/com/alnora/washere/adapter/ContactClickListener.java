/*
 * Handles a tap on a contact row's icon. It reads the contact at the stored position and stores a
 * pending action and the contact's userId on the shared adapter. It then starts one of three
 * background tasks, picked by which drawable the icon currently shows.
 */
package com.alnora.washere.adapter;

import android.view.View;

import com.alnora.washere.model.friend.ContactEntry;
import com.washere.R;

import org.json.JSONException;

class ContactClickListener implements View.OnClickListener {

	private final int position;
	final ContactListAdapter adapter;

	ContactClickListener(ContactListAdapter adapter, int pos) {
		this.adapter = adapter;
		this.position = pos;
	}

	@Override
	public void onClick(View v) {
		ContactEntry contact;
		try {
			// The position was captured at bind time. If the list has since shrunk, the
			// IndexOutOfBoundsException is swallowed and the tap does nothing.
			contact = (ContactEntry) adapter.contacts.get(position);
			adapter.pendingAction = 1;
			adapter.userId = contact.getJson().getInt("userId");
			// Icons are matched by comparing the loaded drawables' shared constant state, not
			// resource ids. An icon matching none of the three drawables starts no task.
			if (adapter.activity
					.getResources()
					.getDrawable(contact.getIconResId())
					.getConstantState()
					.equals(adapter.activity.getResources()
							.getDrawable(R.drawable.request_received)
							.getConstantState())) {
				AddFriendTaskOne addFriend = new AddFriendTaskOne(this, adapter);
				addFriend.execute(position, adapter.userId);
			} else if (adapter.activity
					.getResources()
					.getDrawable(contact.getIconResId())
					.getConstantState()
					.equals(adapter.activity.getResources()
							.getDrawable(R.drawable.delete)
							.getConstantState())) {
				AddFriendTaskTwo addFriend = new AddFriendTaskTwo(this, adapter);
				addFriend.execute(position, adapter.userId);
			} else if (adapter.activity
					.getResources()
					.getDrawable(contact.getIconResId())
					.getConstantState()
					.equals(adapter.activity.getResources()
							.getDrawable(R.drawable.okey)
							.getConstantState())) {
				AddFriendTaskThree addFriend = new AddFriendTaskThree(this, adapter);
				addFriend.execute(position, adapter.userId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
		}
	}
}
