package com.alnora.washere.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's two faces: one for headings, titles and buttons, one for body text. No font file
 * ships with the app, so both are platform faces.
 */
public class FontProvider {

	/**
	 * The context is not kept and no asset is read.
	 */
	public FontProvider(Context context) {
	}

	/**
	 * This returns the shared platform constants, the same object on every call.
	 */
	public Typeface getHeadingTypeface() {
		return Typeface.DEFAULT_BOLD;
	}

	public Typeface getBodyTypeface() {
		return Typeface.DEFAULT;
	}
}
