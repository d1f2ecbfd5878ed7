/*
 * Checks the sample size ResizedImageLoader picks from an image's width, height and one requested
 * side, without decoding any bitmap.
 */
package com.alnora.washere.imageloader;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizedImageLoaderTest {

	/**
	 * Fills only the dimensions that a bounds-only decode would report, and passes request as both
	 * the requested width and height.
	 */
	static int sampleSize(int width, int height, int request) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return ResizedImageLoader.calculateInSampleSize(options, request, request);
	}

	@Test
	public void sampleSizeKeepsBothSidesAboveTheRequestThenCapsThePixels() {
		assertEquals(1, sampleSize(500, 400, 1000)); // never scaled up
		assertEquals(8, sampleSize(4000, 3000, 1000)); // 2 while both halves stay above, then the pixel cap
	}
}
