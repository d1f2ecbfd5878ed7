/*
 * Pauses the image loader while the grid is flung on devices older than Honeycomb. Any other
 * scroll state, idle or touch scrolling, resumes loading, and newer devices never pause.
 */
package com.alnora.washere.activity;

import android.widget.AbsListView;

import com.alnora.washere.imageloader.DeviceUtils;

class ListScrollListener implements AbsListView.OnScrollListener {
	final ListOfMultipleMarkers markers;

	ListScrollListener(ListOfMultipleMarkers markers) {
		this.markers = markers;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)// flinging
		{
			if (!DeviceUtils.hasHoneycomb())
				markers.imageLoader.setPauseWork(true);
		} else
			markers.imageLoader.setPauseWork(false);
	}
}
