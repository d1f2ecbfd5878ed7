/*
 * Binds SendFriendRequestTask to the autocomplete adapter and keeps the click listener that
 * started it for add-friend rows.
 */
package com.alnora.washere.adapter;

class AddFriendAction extends SendFriendRequestTask {
	final FriendActionClickListener parentListener;
	
	AddFriendAction(FriendActionClickListener parentListener, FriendAutocompleteAdapter adapter) {
		super(adapter);
		this.parentListener = parentListener;
	}
}
