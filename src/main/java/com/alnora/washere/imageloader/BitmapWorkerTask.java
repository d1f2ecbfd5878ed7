package com.alnora.washere.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The actual task that will asynchronously load and resize the image from
 * provided data either disk cache or from resources by {@link ResizedImageLoader}
 * class.
 * 
 * 
 * 
 */
class BitmapWorkerTask extends android.os.AsyncTask<Void, Void, BitmapDrawable> {

	/**
	 * image loader.
	 */
	final ImageLoader imageLoader;

	/** The data to load the bitmap, in this case, a regular resource id. */
	Object data;

	/**
	 * The target {@link ImageView} that will display the bitmap.
	 */
	private final WeakReference imageViewReference;

	public BitmapWorkerTask(ImageLoader imageLoader, Object data,
			ImageView imageView) {
		super();
		this.imageLoader = imageLoader;
		this.data = data;
		// Weak, so a pending task does not keep the view alive.
		imageViewReference = new WeakReference(imageView);
	}

	/**
	 * Returns the ImageView associated with this task as long as the ImageView's
	 * task still points to this task as well. Returns null otherwise.
	 * 
	 * @return ImageView
	 */
	private ImageView getAttachedImageView() {
		final ImageView imageView = (ImageView) imageViewReference.get();
		final BitmapWorkerTask bitmapWorkerTask = ImageLoader
				.getBitmapWorkerTask(imageView);

		// Identity check. If the view was reused for other data, its drawable points to a newer
		// task and this one gets null, so a result never lands in the wrong view.
		if (this == bitmapWorkerTask) {
			return imageView;
		}

		return null;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		BitmapDrawable drawable = null;
		final String dataString = String.valueOf(data);
		final ImageCache2 cache = imageLoader.cache; // clearCache may drop the loader's reference meanwhile
		Bitmap bitmap = null;

		// Wait here if work is paused and the task is not cancelled
		synchronized (imageLoader.pauseLock) {
			// The loop rechecks after every wakeup. Cancellation ends the wait because onCancelled
			// notifies the same lock.
			while (imageLoader.pauseWork && !isCancelled()) {
				try {
					// Interruption is swallowed and the loop rechecks both conditions.
					imageLoader.pauseLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		// If the image cache is available and this task has not been
		// cancelled by another
		// thread and the ImageView that was originally bound to this task is
		// still bound back
		// to this task and our "exit early" flag is not set, then try and fetch
		// the bitmap from
		// the cache
		if (cache != null && !isCancelled()
				&& getAttachedImageView() != null && !imageLoader.exitTasksEarly) {
			bitmap = cache.getFromDiskCache(dataString);
		}

		// If the bitmap was not found in the cache, then call
		// processBitmap(data), which in turn calls
		// the Class Methods (defined in the subclass) to fetch, process,
		// and return the bitmap
		if (bitmap == null && !isCancelled() && getAttachedImageView() != null
				&& !imageLoader.exitTasksEarly) {
			// These conditions are checked again because a cancel, a detach or exitTasksEarly may
			// have happened during the disk lookup.
			bitmap = imageLoader.processBitmap(data);
		}

		// If the bitmap was processed, wrap it in a drawable, add it
		// to the cache if one is available and return the drawable.
		if (bitmap != null) {
			if (DeviceUtils.hasHoneycomb()) {
				// Running on Honeycomb or newer, so wrap in a standard
				// BitmapDrawable
				drawable = new BitmapDrawable(imageLoader.resources, bitmap);
			} else {
				// Running on Gingerbread or older, so wrap in a
				// RecyclableDrawable
				drawable = new RecyclableDrawable(imageLoader.resources, bitmap);
			}

			// Add final bitmap to cache
			if (cache != null) {
				// Stored under the key loadImage looks up, even if the view has since detached.
				cache.put(dataString, drawable);
			}
		}

		return drawable;
	}

	@Override
	protected void onPostExecute(BitmapDrawable value) {
		// A result finished before a cancel or exit is dropped here but stays in the cache.
		if (isCancelled() || imageLoader.exitTasksEarly) {
			value = null;
		}

		// Once bitmap is complete, we will check that whether imageView
		// needs image to be loaded then display
		// the image (with a FadeIn effect).
		final ImageView imageView = getAttachedImageView();
		if (value != null && imageView != null) {
			imageLoader.setImageWithFade(imageView, value);
		}

	}

	@Override
	protected void onCancelled(BitmapDrawable value) {
		// Wakes any task still waiting in the pause loop so it can observe isCancelled.
		super.onCancelled(value);
		synchronized (imageLoader.pauseLock) {
			// In case pause is paused
			imageLoader.pauseLock.notifyAll();
		}
	}
}
