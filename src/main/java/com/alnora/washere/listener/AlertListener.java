package com.alnora.washere.listener;

/**
 * Told when the alerts have been loaded from the server.
 */
public interface AlertListener {
	void onDataLoaded(boolean loaded);
}
