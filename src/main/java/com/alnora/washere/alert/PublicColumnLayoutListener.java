/*
 * Sizes the public grid's thumbnails once after layout. While publicAdapter's header count is 0,
 * it works out how many thumbSize-plus-spacing columns fit in publicGrid's width, then sets a
 * header count of 4 and an image height equal to the column width, which makes later layout passes
 * skip the work.
 */
package com.alnora.washere.alert;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.alnora.washere.imageloader.DeviceUtils;

class PublicColumnLayoutListener implements OnGlobalLayoutListener {
	final AlbumFragment owner;

	PublicColumnLayoutListener(AlbumFragment albumFragment) {
		owner = albumFragment;
	}

	@TargetApi(VERSION_CODES.JELLY_BEAN)
	@Override
	public void onGlobalLayout() {
		try {
			if (AlbumFragment.publicAdapter.getHeaderCount() == 0) {
				// A width of 1000 with thumbSize 100 and spacing 10 gives 1000 / 110 = 9 columns,
				// each 1000 / 9 - 10 = 101 pixels.
				final int numColumns = (int) Math.floor(
						AlbumFragment.publicGrid.getWidth() / (owner.thumbSize + owner.thumbSpacing));
				if (numColumns > 0) {
					final int columnWidth =
							(AlbumFragment.publicGrid.getWidth() / numColumns) - owner.thumbSpacing;
					AlbumFragment.publicAdapter.setHeaderCount(4);
					AlbumFragment.publicAdapter.setImageHeight(columnWidth);

					// Remove onGlobalLayoutListener
					if (DeviceUtils.hasJellyBean()) {
						AlbumFragment.publicGrid.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					} else {
						AlbumFragment.publicGrid.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				}
			}
		}catch (NullPointerException e) {
			return;
		}
	}
}
