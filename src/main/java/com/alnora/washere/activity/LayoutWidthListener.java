/*
 * Sizes the thumbnail grid once it has a measured width. It works out how many columns fit, gives
 * the adapter a header count and an item height equal to the column width, then unregisters itself
 * so this runs only once.
 */
package com.alnora.washere.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.alnora.washere.imageloader.DeviceUtils;

class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ListOfMultipleMarkers markers;

	LayoutWidthListener(ListOfMultipleMarkers markers) {
		this.markers = markers;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		try {
			if (ListOfMultipleMarkers.markerAdapter.getHeaderCount() == 0) {
				// For example, width 1000, size 100 and spacing 20 give 8 columns, so each column
				// is 1000/8 - 20 = 105 pixels.
				final int numColumns = (int) Math.floor(markers.grid.getWidth() / (markers.thumbnailSize + markers.thumbnailSpacing));
				// Zero columns means the grid has no usable width yet; the listener stays
				// registered and tries again on the next layout pass.
				if (numColumns > 0) {
					final int columnWidth = (markers.grid.getWidth() / numColumns) - markers.thumbnailSpacing;
					ListOfMultipleMarkers.markerAdapter.setHeaderCount(4);
					ListOfMultipleMarkers.markerAdapter.setItemHeight(columnWidth);

					if (DeviceUtils.hasJellyBean())
						markers.grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					else
						markers.grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		} catch (NullPointerException e) {
		}
	}
}
