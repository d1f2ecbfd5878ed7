/*
 * Binds DeleteNotificationTask2 to the autocomplete adapter and keeps the click listener that
 * started it for confirm rows.
 */
package com.alnora.washere.adapter;

class ConfirmFriendAction extends DeleteNotificationTask2 {
	final FriendActionClickListener parentListener;
	
	ConfirmFriendAction(FriendActionClickListener parentListener, FriendAutocompleteAdapter adapter) {
		super(adapter);
		this.parentListener = parentListener;
	}
}
