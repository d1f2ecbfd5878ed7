package com.alnora.washere.imageloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.FileDescriptor;

/**
 *
 * To resize image and load it when it needed.
 *
 */
public class ResizedImageLoader extends ImageLoader {

	/** width of output image. */
	protected int imageWidth;
	
	/** height of output image. */
	protected int imageHeight;

	/**
	 * @param context
	 *            Context
	 * @param maxImageSize
	 *            to setImageSize(maxImageSize)
	 */
	public ResizedImageLoader(Context context, int maxImageSize) {
		// The single size is used for both width and height, so the requested bounds are a square.
		super(context);
		setImageSize(maxImageSize);
	}

	/**
	 * Calculate an inSampleSize for use in a {@link BitmapFactory.Options}
	 * object when decoding bitmaps using the decode* methods from
	 * {@link BitmapFactory}. This implementation calculates the largest power
	 * of 2 inSampleSize that keeps both width and height larger than the
	 * requested width and height, and doubles it further while the total
	 * pixel count is more than twice the requested one.
	 * 
	 * @param options
	 *            An options object with out* params already populated (run
	 *            through a decode* method with inJustDecodeBounds==true
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @return The value to be used for inSampleSize.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within both requested bounds keeps inSampleSize 1, so decoding never
		// scales up.
		if (height > reqHeight || width > reqWidth) {

			// Halving first means the loop doubles only while the next size would still leave both
			// sides above the request. Example: 4000x3000 with a 1000x1000 request gives halves
			// 2000x1500; 2000 > 1000 and 1500 > 1000 give 2, then 1000 is not above 1000, so it
			// stops at 2.
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while (((halfHeight / inSampleSize) > reqHeight)
					&& ((halfWidth / inSampleSize) > reqWidth)) {
				inSampleSize *= 2;
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large. In that case, keep multiplying by 2
			// until the pixel count is at most twice the requested one.
			long totalPixels = width * height / inSampleSize;

			final long totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Each doubling halves totalPixels. Continuing the example, 12,000,000 / 2 = 6,000,000
			// against a cap of 2,000,000 halves twice more, so the result is 8.
			while (totalPixels > totalReqPixelsCap) {
				totalPixels /= 2;
				inSampleSize *= 2;
			}
		}
		// The result is always a power of 2 and at least 1.
		return inSampleSize;
	}

	/**
	 * Decode and sample down a bitmap from resources to the requested width and
	 * height.
	 * 
	 * @param res
	 *            The resources object containing the image data
	 * @param resId
	 *            The resource id of the image data
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @param cache
	 *            The ImageCache used to find candidate bitmaps for use with
	 *            inBitmap
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight, ImageCache2 cache) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels;
		// calculateInSampleSize reads those fields.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// If we're running on Honeycomb or newer, try to use inBitmap
		if (DeviceUtils.hasHoneycomb()) {
			// The reusable-set lookup receives these options, so inSampleSize must already be set
			// in them.
			addInBitmapOptions(options, cache);
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels. inJustDecodeBounds must be false here, or no bitmap
		// is returned.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decode and sample down a bitmap from a file descriptor to the requested
	 * width and height.
	 * 
	 * @param fileDescriptor
	 *            The file descriptor to read from
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @param cache
	 *            The ImageCache used to find candidate bitmaps for use with
	 *            inBitmap
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(
			FileDescriptor fileDescriptor, int reqWidth, int reqHeight,
			ImageCache2 cache) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// If we're running on Honeycomb or newer, try to use inBitmap
		if (DeviceUtils.hasHoneycomb()) {
			// The inBitmap options are added after inJustDecodeBounds is cleared here; both orders
			// reach the decode with the same options.
			addInBitmapOptions(options, cache);
		}

		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	/**
	 * @param options
	 *            BitmapFactory.decode* options reference
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void addInBitmapOptions(BitmapFactory.Options options,
			ImageCache2 cache) {
		// inBitmap only works with mutable bitmaps so force the decoder to
		// return mutable bitmaps.
		options.inMutable = true;

		// A null cache leaves only inMutable set, so decoding still works without reuse.
		if (cache != null) {
			// Try and find a bitmap to use for inBitmap
			Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

			// With no candidate, inBitmap stays unset and the decoder allocates a new bitmap.
			if (inBitmap != null) {
				options.inBitmap = inBitmap;
			}
		}
	}

	/**
	 * It will load the image by {@link decodeSampledBitmapFromResource()}
	 * method.
	 * 
	 * @param resId
	 *            image resource id
	 * @return Image
	 */
	private Bitmap loadBitmap(int resId) {

		// Uses the size last passed to setImageSize and whatever cache is attached at call time,
		// which may be null.
		return decodeSampledBitmapFromResource(resources, resId, imageWidth,
				imageHeight, getImageCache());
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		// data is parsed from its string form, so it must print as a decimal int; otherwise
		// parseInt throws NumberFormatException.
		return loadBitmap(Integer.parseInt(String.valueOf(data)));
	}

	/**
	 * Set maximum width, height of image.
	 * 
	 * @param maxImageSize
	 *            size of image
	 */
	public void setImageSize(int maxImageSize) {
		// Square bounds.
		setImageSize(maxImageSize, maxImageSize);
	}

	/**
	 * Set width, height of image.
	 * 
	 * @param imageWidth
	 *            to set
	 * @param imageHeight
	 *            to set
	 */
	public void setImageSize(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}
}
