/*
 * Ties an AlertTask to the home screen: when the task calls refreshHome, the owning AlertManager
 * re-checks its alert blink.
 */
package com.alnora.washere.alert;

import android.app.Activity;

import com.alnora.washere.listener.AlertListener;
import com.alnora.washere.request.AlertTask;

class HomeCountTask extends AlertTask {
	
	final AlertManager owner;

		HomeCountTask(AlertManager homeFragment,AlertListener alertsFragment, Activity activity) {
			super(alertsFragment,activity);
			owner=homeFragment;
		}

		@Override
		protected void refreshHome() {
			owner.onDataLoaded(true);
		}

}
