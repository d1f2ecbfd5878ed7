/*
 * Click listener for a message row's delete button; it starts a DeleteMessageTask for the row
 * position captured when the view was bound.
 */
package com.alnora.washere.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

	final MessageListAdapter adapter;
	private final int position;
	
	DeleteClickListener(MessageListAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		new DeleteMessageTask(this, this.adapter).execute(new Integer[] { position });
	}
}
