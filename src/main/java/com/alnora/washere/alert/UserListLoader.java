/*
 * Subclass of FriendListTask that only adds a NewTagFragment reference; NewTagFragment starts one
 * when the friend map is empty.
 */
package com.alnora.washere.alert;

import android.app.Activity;

import com.alnora.washere.listener.FriendListListener;

class UserListLoader extends com.alnora.washere.request.FriendListTask
{
	final NewTagFragment fragment;
	
	UserListLoader(NewTagFragment newTagFragment, FriendListListener friendListListener, Activity activity) 
	{
		super(friendListListener, activity);
		fragment = newTagFragment;
	}

}
