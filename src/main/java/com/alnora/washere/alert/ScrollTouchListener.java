/*
 * Stops owner.scrollView from intercepting touches while a gesture runs on this view, releasing
 * the hold when the finger lifts.
 */
package com.alnora.washere.alert;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
	final PhotoInfoFragment owner;

	ScrollTouchListener(PhotoInfoFragment owner) {
	this.owner = owner;		
}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.scrollView.requestDisallowInterceptTouchEvent(true);
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_UP:
		owner.scrollView.requestDisallowInterceptTouchEvent(false);
		break;
		}
		// false leaves the event for the view's own handling.
		return false;
	}
}
