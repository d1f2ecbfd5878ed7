/*
 * Task subclass the suggestion fragment starts for the next button.
 */
package com.alnora.washere.alert;

class NextPageTask extends SuggestionPageTask{
	final FriendSuggestionFragment owner;

	NextPageTask(FriendSuggestionFragment owner) {
		super(owner);
		this.owner = owner;
	}
}
