/*
 * Passes the friend-list listener and activity to FriendListTask and keeps the creating
 * AlertManager as owner.
 */
package com.alnora.washere.alert;

import android.app.Activity;

import com.alnora.washere.listener.FriendListListener;
import com.alnora.washere.request.FriendListTask;

class HomeDataTask extends FriendListTask {
	final AlertManager owner;
	

	HomeDataTask(AlertManager homeFragment, FriendListListener viewerFragment, Activity activity )
	{
		super(viewerFragment,activity);
		owner=homeFragment;
	}

	
}
