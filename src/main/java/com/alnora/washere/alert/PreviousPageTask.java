/*
 * Task subclass the suggestion fragment starts for the previous button.
 */
package com.alnora.washere.alert;

class PreviousPageTask extends SuggestionPageTask{
	final FriendSuggestionFragment owner;

	PreviousPageTask(FriendSuggestionFragment owner) {
		super(owner);
		this.owner = owner;
	}
}
