package com.alnora.washere.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that recycles its bitmap once it has been shown and is neither displayed any
 * more nor held by the memory cache. Used before Honeycomb, where bitmap memory is not freed by
 * the garbage collector in time.
 */
public class RecyclableDrawable extends BitmapDrawable {
	private int displayCount = 0;
	private boolean hasBeenDisplayed = false;
	private boolean cached = false;

	public RecyclableDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * @param isDisplayed
	 *            true when a view starts showing this drawable, false when it stops
	 */
	public synchronized void setRecycleFlag(boolean isDisplayed) {
		if (isDisplayed) {
			displayCount++;
			// A drawable never shown is not recycled, so it can still go on screen.
			hasBeenDisplayed = true;
		} else {
			// The count may fall below zero; recycleIfUnused tests <= 0.
			displayCount--;
		}
		recycleIfUnused();
	}

	/**
	 * Called by {@link ImageCache2} when the drawable enters or leaves the memory cache.
	 */
	synchronized void setCached(boolean isCached) {
		cached = isCached;
		recycleIfUnused();
	}

	private void recycleIfUnused() {
		Bitmap bitmap = getBitmap();
		// Recycling needs all of these: not cached, not shown, shown before, and not yet recycled.
		if (!cached && displayCount <= 0 && hasBeenDisplayed && bitmap != null
				&& !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
