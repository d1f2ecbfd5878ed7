/*
 * Extends ScrollView so that one registered callback learns each new scroll offset, which is
 * passed on after the framework's own handling has run.
 */
package com.alnora.washere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position to a {@link ScrollChangedCallback}.
 */
public class ObservableScrollView extends ScrollView {
	private ScrollChangedCallback mOnScrollChangedCallback;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no callback set, scrolling works as usual and nothing is reported. Setting a new
		// callback replaces the old one.
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScrollChanged(l, t);
		}
	}

	public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}
}
