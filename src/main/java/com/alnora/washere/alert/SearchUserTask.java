package com.alnora.washere.alert;

class SearchUserTask extends SearchUserAsyncTask{
	final SearchTasks owner2;

	SearchUserTask(SearchTasks owner2, EditViewerFragment owner) {
		super(owner);
		this.owner2 = owner2;
	}	
}
