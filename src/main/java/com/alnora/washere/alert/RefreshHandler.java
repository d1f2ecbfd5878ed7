/*
 * Handler that rebuilds the static viewer list from the activity's notification and friend maps,
 * then refreshes its adapter. It runs on the looper given to the constructor and ignores the
 * message's contents.
 */
package com.alnora.washere.alert;

import android.os.Handler;

import com.alnora.washere.activity.StartActivity;

class RefreshHandler extends Handler{
	final EditViewerFragment owner;

	RefreshHandler(EditViewerFragment owner, android.os.Looper mainLooper) {
		super(mainLooper);
		this.owner = owner;
	}
	@Override
	public void handleMessage(android.os.Message msg) {
		try{
			// Clearing first keeps entries from doubling up; notification contacts go in before
			// friends.
			if(EditViewerFragment.viewers.size()>0){
				EditViewerFragment.viewers.clear();
			}
			EditViewerFragment.viewers.addAll(StartActivity.notificationMap.values());
			EditViewerFragment.viewers.addAll(StartActivity.friendMap.values());
			EditViewerFragment.viewerAdapter.notifyDataSetChanged();
		} catch(NullPointerException e){
			e.printStackTrace();
		}
	};
}
