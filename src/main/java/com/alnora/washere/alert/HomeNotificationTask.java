/*
 * Passes the tag-list listener and activity to TagListTask and keeps the creating AlertManager as
 * owner.
 */
package com.alnora.washere.alert;

import android.app.Activity;

import com.alnora.washere.listener.TagListListener;
import com.alnora.washere.request.TagListTask;

class HomeNotificationTask extends TagListTask {
	
	final AlertManager owner;

	HomeNotificationTask(AlertManager homeFragment, TagListListener listener, Activity activity)
	{
		super(listener,activity);
		owner=homeFragment;
	}
}
