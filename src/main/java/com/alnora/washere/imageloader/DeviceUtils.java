/*
 * Static checks of the running platform's API level against Honeycomb and Jelly Bean, in a class
 * with no instances.
 */
package com.alnora.washere.imageloader;

import android.os.Build;

/**
 * Platform version checks.
 */
public class DeviceUtils {

	private DeviceUtils() {
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
