package com.alnora.washere.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * This class usually handles asynchronous bitmap loading. You can add in
 * ImageView.
 * 
 * As well as {@link ResizedImageLoader} or another method that
 * {@link processBitmap(Object)} may work.
 * 
 * 
 */
public abstract class ImageLoader {
	/**
	 * ImageCache
	 *
	 */
	ImageCache2 cache;
	
	/**
	 * ImageCache parameters
	 */
	private ImageCache cacheParams;
	
	/** Loading image bitmap. */
	private Bitmap loadingBitmap;
	
	/** true, then fadein images.  */
	private boolean fadeIn = true;
	
	/**
	 * true, if exiting early, back out and stop background processing.
	 */
	boolean exitTasksEarly = false;
	
	/** true, then pause workers. */
	protected boolean pauseWork = false;
	
	/** To pause process by user. */
	final Object pauseLock = new Object();

	/**
	 * Resources.
	 */
	protected Resources resources;

	/* Methods */

	protected ImageLoader(Context context) {
		// Only the Resources are kept, not the Context.
		resources = context.getResources();
	}

	/**
	 * To Fade in an image.
	 * 
	 * @param imageView
	 *            to set
	 * @param drawable
	 *            to set
	 */
	void setImageWithFade(ImageView imageView, Drawable drawable) {
		if (fadeIn) {
			// Fades from transparent to the new drawable. The loading bitmap is set as the
			// background so it shows behind the fade.
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT),
							drawable });
			imageView.setBackgroundDrawable(new BitmapDrawable(resources,
					loadingBitmap));
			imageView.setImageDrawable(transitionDrawable);
			// The fade lasts 200 ms.
			transitionDrawable.startTransition(200);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Retrieves the {@link BitmapWorkerTask} associated with a particular
	 * {@link ImageView}.
	 * 
	 * @param imageView
	 *            to get task
	 * 
	 * @return The {@link BitmapWorkerTask} associated with the {@link ImageView}.
	 *         If no task was associated with the ImageView, null is returned.
	 */
	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		// A null view, or a drawable that is not an AsyncDrawable, means no task. The weak
		// reference can also yield null once the task is collected.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Checks if another running task is already associated with the ImageView.
	 * If so, it cancels the previous task by calling
	 * {@link android.os.AsyncTask#cancel(boolean)}, unless that task loads the same
	 * data.
	 * 
	 * @param data
	 *            The data to load into the ImageView.
	 * @param imageView
	 *            The ImageView to check for a running task.
	 * 
	 * @return false if a task for the same data is already running, and true
	 *         otherwise (a running task for other data was canceled)
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			// A task with null data is always replaced. Equal data keeps the running task, so the
			// same image is not loaded twice.
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);

			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * The main process method, which will be called by the
	 * {@link BitmapWorkerTask} in the
	 * {@link BitmapWorkerTask#doInBackground(Void[]) }.
	 * 
	 * @param data
	 *            The data to process
	 * @return The bitmap that was processed
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Initializes the disk cache. Note that this includes disk access so this
	 * should not be executed on the main/UI thread.
	 */
	protected void initDiskCache() {
		// Runs on the CacheTask thread. A cache that was never initialized or has been cleared
		// makes this a no-op.
		if (cache != null) {
			cache.initDiskCache();
		}
	}

	/**
	 * Adds a cache with the given parameters to this loader and initializes
	 * its disk cache in the background.
	 * 
	 * @param fragmentManager
	 *            passed on to create the cache
	 * @param cacheParams
	 *            The cache parameters to use for the image cache.
	 */
	public void initCache(android.support.v4.app.FragmentManager fragmentManager,
			ImageCache cacheParams) {
		this.cacheParams = cacheParams;
		// The cache is assigned here on the caller's thread. Disk initialization runs afterwards
		// on a background task.
		cache = ImageCache2.newInstance(fragmentManager,
				this.cacheParams);
		new CacheTask(this).execute(CacheTask.MESSAGE_INIT_DISK_CACHE);
	}

	/**
	 * This is the main method to fetch an image matching data in background and
	 * load it into imageview.
	 * 
	 * In this first checks whether image is available in cache or not. If found
	 * then it displays into the {@link imageView} otherwise
	 * 
	 * {@link processBitmap(Object)} is called method is called and image is
	 * displayed into target imageview with fade- in effect.
	 * 
	 * @param data
	 *            The URL or Resource id to download the image
	 * @param imageView
	 *            To display the image to this view
	 */
	public void loadImage(Object data, ImageView imageView) {
		// Null data loads nothing and leaves the view's current drawable unchanged.
		if (data == null) {
			return;
		}

		BitmapDrawable value = null;

		if (cache != null) {
			// The cache key is the string form of data, the same key BitmapWorkerTask stores
			// under.
			value = cache.get(String.valueOf(data));
		}

		if (value != null) {
			// Bitmap found in memory cache
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			// The placeholder AsyncDrawable is set before the task runs. This lets
			// getBitmapWorkerTask find the task, so later requests for this view can cancel it.
			final BitmapWorkerTask task = new BitmapWorkerTask(this,
					data, imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(resources,
					loadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);

			// Load the bitmap in the background.
			task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 
	 * Used if you want to exit the work early.
	 * 
	 * @param exitTasksEarly
	 *            true to exit the task else false to continue.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Also unpauses, so tasks waiting on pauseLock wake up and see the flag.
		setPauseWork(false);
	}

	/**
	 * Flushes the cache.
	 */
	public void flushCache() {
		if (cache != null) {
			cache.flush();
		}
	}

	/**
	 * To set loading image, else default image.
	 * 
	 * @param resId
	 *            resource Id of bitmap to be set.
	 */
	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(resources, resId);
	}
	
	
	/**
	 * To pause for other processes.
	 * 
	 * @param pauseWork true to pause the processes else false.
	 */
	public void setPauseWork(boolean pauseWork) {
		// BitmapWorkerTask waits in a loop on pauseWork under this lock. Only resuming needs to
		// notify, because pausing wakes nobody.
		synchronized (pauseLock) {
			this.pauseWork = pauseWork;
			if (!this.pauseWork) {
				pauseLock.notifyAll();
			}
		}
	}

	public void closeCache() {
		if (cache != null) {
			cache.close();
		}
	}

	protected void clearCache() {
		if (cache != null) {
			cache.clear();
			// With cache set to null, later loads and tasks skip caching entirely until initCache
			// runs again.
			cache = null;
		}
	}

	/**
	 * Returns the ImageCache object associated with this bitmap worker.
	 * 
	 * @return
	 */
	protected ImageCache2 getImageCache() {
		return cache;
	}

		/**
		 * Closes the cache
		 */
		public void closeCacheAsync() {
			// Runs closeCache off the calling thread; the cache reference stays set.
			new CacheTask(this).execute(CacheTask.MESSAGE_CLOSE);
		}

		/**
		 * Clears the cache
		 */
		public void clearCacheAsync() {
			new CacheTask(this).execute(CacheTask.MESSAGE_CLEAR);
		}
}
