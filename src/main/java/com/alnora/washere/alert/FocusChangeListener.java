/*
 * Clears the owner's search text and refreshes the static viewer adapter whenever the field gains
 * or loses focus, doing nothing while no field exists.
 */
package com.alnora.washere.alert;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
	final EditViewerFragment owner;

	FocusChangeListener(EditViewerFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(owner.searchField!=null){
			owner.searchField.setText("");
			EditViewerFragment.viewerAdapter.notifyDataSetChanged();
		}
	}
}
