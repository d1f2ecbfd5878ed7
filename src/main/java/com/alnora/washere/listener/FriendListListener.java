package com.alnora.washere.listener;

/**
 * Told when the friend list have been loaded from the server.
 */
public interface FriendListListener {
	void onDataLoaded(boolean loaded);
}
