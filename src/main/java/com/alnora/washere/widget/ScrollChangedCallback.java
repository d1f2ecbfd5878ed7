package com.alnora.washere.widget;

/**
 * Told when an {@link ObservableScrollView} scrolls.
 */
public interface ScrollChangedCallback {
	/**
	 * Offsets are the view's scroll origin in pixels, reported on every change.
	 */
	void onScrollChanged(int scrollX, int scrollY);
}
