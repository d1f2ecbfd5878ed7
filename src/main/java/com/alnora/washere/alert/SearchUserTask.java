/*
 * Concrete search task that also holds a SearchTasks reference beside its owner.
 */
package com.alnora.washere.alert;

class SearchUserTask extends SearchUserAsyncTask{
	final SearchTasks searchWatcher;

	SearchUserTask(SearchTasks searchWatcher, EditViewerFragment owner) {
		super(owner);
		this.searchWatcher = searchWatcher;
	}	
}
