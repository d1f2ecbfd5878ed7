/*
 * Binds AlertTagDeleteTask to an alerts adapter and keeps the delete listener that started it.
 */
package com.alnora.washere.adapter;

class TagDeleteTask extends AlertTagDeleteTask {
	final DeleteTagClickListener listener;

	TagDeleteTask(DeleteTagClickListener listener, AlertsAdapter adapter) {
		super(adapter);
		this.listener = listener;
	}
}
