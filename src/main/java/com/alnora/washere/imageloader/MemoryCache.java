package com.alnora.washere.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Set;

/**
 * The memory half of {@link ImageCache2}, sized in kilobytes. A drawable it drops is no longer
 * cached (RecyclableDrawable) or offers its bitmap for reuse.
 */
class MemoryCache extends LruCache<String, BitmapDrawable> {
	private final Set<SoftReference<Bitmap>> reusableBitmaps;

	MemoryCache(int sizeInKilobytes, Set<SoftReference<Bitmap>> reusableBitmaps) {
		super(sizeInKilobytes);
		this.reusableBitmaps = reusableBitmaps;
	}

	@Override
	protected int sizeOf(String key, BitmapDrawable value) {
		// For example, 200x200 ARGB_8888 is 160000 bytes, which counts as 156 KB.
		int size = value.getBitmap().getByteCount() / 1024;
		// An image under 1 KB counts as 1, so no entry is free.
		return size == 0 ? 1 : size;
	}

	@Override
	protected void entryRemoved(boolean evicted, String key,
			BitmapDrawable oldValue, BitmapDrawable newValue) {
		// This also runs when put replaces a key and on evictAll. A RecyclableDrawable may recycle
		// itself, so its bitmap is not offered for reuse.
		if (oldValue instanceof RecyclableDrawable) {
			((RecyclableDrawable) oldValue).setCached(false);
		} else {
			reusableBitmaps.add(new SoftReference<Bitmap>(oldValue.getBitmap()));
		}
	}
}
