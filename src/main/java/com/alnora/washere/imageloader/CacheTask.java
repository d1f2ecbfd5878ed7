package com.alnora.washere.imageloader;

/**
 * Provides basic async operation functionality to interact with underlying
 * ImageCache.
 */
public class CacheTask extends android.os.AsyncTask<Object, Void, Void> {
	
	/**
	 * init disk cache.
	 */
	public static final int MESSAGE_INIT_DISK_CACHE = 1;
	
	/**
	   * flush cache.
	   */
	public static final int MESSAGE_FLUSH = 0;
	
	/**
	   * close cache.
	   */
	public static final int MESSAGE_CLOSE = 2;
	
	/**
	   * clear cache.
	   */
	public static final int MESSAGE_CLEAR = 3;
	
	/**
	 * image loader.
	 */
	final ImageLoader imageLoader;

	protected CacheTask(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	   * Perform the requested operation.
	   *
	   * @param params The operation to perform.
	   * @return null.
	   */
	@Override
	protected Void doInBackground(Object... params) {
		// params[0] must be an Integer message code, or the cast throws. Unknown codes do nothing.
		switch ((Integer) params[0]) {
		case MESSAGE_INIT_DISK_CACHE:
			imageLoader.initDiskCache();
			break;
		case MESSAGE_FLUSH:
			imageLoader.flushCache();
			break;
		case MESSAGE_CLOSE:
			imageLoader.closeCache();
			break;
		case MESSAGE_CLEAR:
			// clearCache also drops the loader's cache reference.
			imageLoader.clearCache();
			break;
		default:
			break;
		}
		
		return null;
	}
}
