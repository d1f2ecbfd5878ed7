package com.alnora.washere.listener;

/**
 * Told when the tag lists have been loaded from the server.
 */
public interface TagListListener {
	void onDataLoaded(boolean loaded);
}
