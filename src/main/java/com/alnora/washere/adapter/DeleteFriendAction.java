/*
 * Binds RemoveFriendTask2 to the autocomplete adapter and keeps the click listener that started it
 * for delete rows.
 */
package com.alnora.washere.adapter;

class DeleteFriendAction extends RemoveFriendTask2 {
	final FriendActionClickListener parentListener;
	
	DeleteFriendAction(FriendActionClickListener parentListener, FriendAutocompleteAdapter adapter) {
		super(adapter);
		this.parentListener = parentListener;
	}
}
