/*
 * Hides the soft keyboard for the owner fragment's activity on any list item tap; the tapped
 * position and id are not used.
 */
package com.alnora.washere.alert;

import android.view.View;
import android.widget.AdapterView;

import com.alnora.washere.activity.StartActivity;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final EditViewerFragment owner;

	ItemClickListener(EditViewerFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StartActivity.hideKeyboard(this.owner.getActivity());
	}
}
