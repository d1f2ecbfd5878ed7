/*
 * Passes the message adapter up to DeleteMessageTask2 and keeps the listener that created the
 * task.
 */
package com.alnora.washere.adapter;

class DeleteMessageTask extends DeleteMessageTask2 {

	final DeleteClickListener listener;
	
	DeleteMessageTask(DeleteClickListener listener, MessageListAdapter adapter) {
		super(adapter);
		this.listener = listener;
	}
}
