/*
 * Binds AddFriendTask2 to the autocomplete adapter and keeps the click listener that started it
 * for received-request rows.
 */
package com.alnora.washere.adapter;

class AcceptRequestAction extends AddFriendTask2 {
	final FriendActionClickListener parentListener;
	
	AcceptRequestAction(FriendActionClickListener parentListener, FriendAutocompleteAdapter adapter) {
		super(adapter);
		this.parentListener = parentListener;
	}
}
