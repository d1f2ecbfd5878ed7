package com.alnora.washere.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * The image cache: bitmaps in memory (an LruCache) and on disk (one JPEG file per key in the
 * folder given by {@link ImageCache}). One cache is kept per folder.
 */
public class ImageCache2 {
	/**
	 * Keyed by disk folder path. A later call for the same folder gets the first cache, and its
	 * own parameters are ignored.
	 */
	private static final Map<String, ImageCache2> instances = new HashMap<String, ImageCache2>();

	private final File diskCacheDir;
	private final LruCache<String, BitmapDrawable> memoryCache;

	/** Bitmaps dropped from the memory cache, offered to the decoder for reuse (inBitmap). */
	private final Set<SoftReference<Bitmap>> reusableBitmaps = Collections
			.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

	private final Object diskLock = new Object();

	/** true between initDiskCache() and close(). */
	private boolean diskReady = false;

	private ImageCache2(ImageCache params) {
		diskCacheDir = params.diskCacheDir;
		// Sizes are in kilobytes.
		int memCacheSize = Math.round(params.memCacheSizePercent
				* Runtime.getRuntime().maxMemory() / 1024);
		memoryCache = new MemoryCache(memCacheSize, reusableBitmaps);
	}

	/**
	 * @return the cache for the folder of these parameters, made on first use
	 */
	public static ImageCache2 newInstance(FragmentManager fragmentManager, ImageCache params) {
		synchronized (instances) {
			String key = params.diskCacheDir.getPath();
			ImageCache2 cache = instances.get(key);
			if (cache == null) {
				cache = new ImageCache2(params);
				instances.put(key, cache);
			}
			return cache;
		}
	}

	/**
	 * Opens the disk cache, creating its folder. It does disk access, so it is not to be run on
	 * the main thread.
	 */
	public void initDiskCache() {
		synchronized (diskLock) {
			diskCacheDir.mkdirs();
			// If the folder cannot be made, put and getFromDiskCache skip the disk.
			diskReady = diskCacheDir.isDirectory();
		}
	}

	public BitmapDrawable get(String key) {
		return memoryCache.get(key);
	}

	/**
	 * Adds to the memory cache and, if the disk cache is open and lacks the key, writes the
	 * bitmap to disk.
	 */
	public void put(String key, BitmapDrawable value) {
		// The drawable is marked cached before it enters memory, so it is not recycled while held.
		if (value instanceof RecyclableDrawable) {
			((RecyclableDrawable) value).setCached(true);
		}
		memoryCache.put(key, value);

		// Writes and reads of files hold the same lock, so a reader waits for a file being
		// written.
		synchronized (diskLock) {
			File file = diskFile(key);
			// An existing file is kept, so the first write for a key stays.
			if (diskReady && !file.exists()) {
				OutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// JPEG at quality 70 keeps no transparency.
					value.getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, out);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(out);
				}
			}
		}
	}

	/**
	 * @return the bitmap stored on disk for the key, or null
	 */
	public Bitmap getFromDiskCache(String key) {
		synchronized (diskLock) {
			File file = diskFile(key);
			if (diskReady && file.exists()) {
				// decodeFile gives null when the file does not decode.
				return BitmapFactory.decodeFile(file.getPath());
			}
		}
		return null;
	}

	/**
	 * @return a bitmap dropped from the memory cache that can hold the image these options
	 *         decode, taken out of the reusable set; or null
	 */
	public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
		// Iterating a synchronized set needs a manual lock on the set itself.
		synchronized (reusableBitmaps) {
			Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
			while (iterator.hasNext()) {
				Bitmap item = iterator.next().get();
				// Cleared references and immutable bitmaps cannot be decode targets, so they are
				// dropped.
				if (item == null || !item.isMutable()) {
					iterator.remove();
				} else if (canUseForInBitmap(item, options)) {
					// The bitmap is removed so it is not handed to two decodes.
					iterator.remove();
					return item;
				}
			}
		}
		return null;
	}

	private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Before KitKat only a bitmap of the very same size fits, without sampling.
			return candidate.getWidth() == options.outWidth
					&& candidate.getHeight() == options.outHeight
					&& options.inSampleSize == 1;
		}
		// From KitKat any bitmap at least as large fits. Images decode as ARGB_8888, 4 bytes a
		// pixel.
		int width = options.outWidth / options.inSampleSize;
		int height = options.outHeight / options.inSampleSize;
		// getAllocationByteCount exists from KitKat, which the check above ensures.
		return width * height * 4 <= candidate.getAllocationByteCount();
	}

	/**
	 * The disk cache writes each entry in put(), so nothing is left to flush.
	 */
	public void flush() {
	}

	/**
	 * Closes the disk cache; it is used again only after initDiskCache(). The memory cache stays.
	 */
	public void close() {
		synchronized (diskLock) {
			// The files stay on disk for the next initDiskCache.
			diskReady = false;
		}
	}

	/**
	 * Empties the memory cache and deletes the files of the disk cache.
	 */
	public void clear() {
		// evictAll calls entryRemoved for each entry: drawables are marked uncached, or their
		// bitmaps are offered for reuse.
		memoryCache.evictAll();
		synchronized (diskLock) {
			File[] files = diskCacheDir.listFiles();
			if (files != null) {
				for (File file : files) {
					// Failed deletions are ignored.
					file.delete();
				}
			}
		}
	}

	/**
	 * The file of a key: its MD5 in hex, since keys are URLs.
	 */
	private File diskFile(String key) {
		String name;
		try {
			// An MD5 digest gives 32 hex digits, a valid file name for any URL.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			name = builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// hashCode names can repeat, so two keys may share one file.
			name = String.valueOf(key.hashCode());
		}
		return new File(diskCacheDir, name);
	}
}
