package com.alnora.washere.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * An AsyncDrawable is a BitmapDrawable that will be set as the target's drawable in an
 * ImageView. This constructor allows this task to be referenced from the ImageView so we can
 * use it cancel the same.
 */
class AsyncDrawable extends BitmapDrawable {
	/**
	 * Weak, so the drawable held by the ImageView does not keep a task alive. getTask can return
	 * null.
	 */
	private final WeakReference taskReference;

	public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
		super(res, bitmap);
		taskReference = new WeakReference(bitmapWorkerTask);
	}

	public BitmapWorkerTask getTask() {
		return (BitmapWorkerTask) taskReference.get();
	}
}
