/*
 * Pauses the fragment's thumbnail loader while the private grid is flung, only on devices without
 * Honeycomb, and unpauses it for any other scroll state; onScroll() does nothing.
 */
package com.alnora.washere.alert;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.alnora.washere.imageloader.DeviceUtils;

class PrivateGridScrollListener implements OnScrollListener {
	final AlbumFragment owner;

	PrivateGridScrollListener(AlbumFragment albumFragment) {
		owner = albumFragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	  int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pause fetcher to ensure smoother scrolling when flinging
	  if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
	    if (!DeviceUtils.hasHoneycomb()) {
	      owner.imageLoader.setPauseWork(true);
	    }
	  } else {
	    // Idle and touch scrolling both unpause, so a paused loader restarts as soon as the fling
	    // ends.
	    owner.imageLoader.setPauseWork(false);
	  }
	}
}
