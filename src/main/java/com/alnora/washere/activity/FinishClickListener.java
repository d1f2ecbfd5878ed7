/*
 * Click handler that calls finish() on the ListOfMultipleMarkers instance it was given, whichever
 * view was clicked.
 */
package com.alnora.washere.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final ListOfMultipleMarkers markers;

	FinishClickListener(ListOfMultipleMarkers markers) {
		this.markers = markers;
	}

	@Override
	public void onClick(View v) {
		markers.finish();
	}
}
