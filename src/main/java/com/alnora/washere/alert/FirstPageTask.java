/*
 * Task subclass the suggestion fragment starts when its view is created, keeping that fragment as
 * owner.
 */
package com.alnora.washere.alert;

class FirstPageTask extends SuggestionPageTask{
	final FriendSuggestionFragment owner;

	FirstPageTask(FriendSuggestionFragment owner) {
		super(owner);
		this.owner = owner;
	}
}
