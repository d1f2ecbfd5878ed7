package com.alnora.washere.imageloader;

import android.content.Context;

import java.io.File;

/**
 * The parameters of an {@link ImageCache2}: where its disk cache lives (a folder named by the
 * unique name in the app's cache directory) and its share of the memory.
 */
public class ImageCache {
	final File diskCacheDir;
	/**
	 * 0.1 gives the memory cache a tenth of the maximum heap.
	 */
	float memCacheSizePercent = 0.1f;

	public ImageCache(Context context, String uniqueName) {
		// The folder is not created here; initDiskCache creates it.
		diskCacheDir = new File(context.getCacheDir(), uniqueName);
	}

	/**
	 * @param percent
	 *            share of the maximum heap (0.25f is a quarter) given to the memory cache
	 */
	public void setMemCacheSizePercent(float percent) {
		// There is no range check. ImageCache2 reads the value once, when it is built.
		memCacheSizePercent = percent;
	}
}
