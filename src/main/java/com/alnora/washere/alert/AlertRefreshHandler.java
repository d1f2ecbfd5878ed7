/*
 * Main-looper Handler that ignores the message content and, on every message, refills the static
 * alerts list from StartActivity.alertMap and redraws the adapter; a NullPointerException, as when
 * AlertsFragment.onDestroy has nulled those statics, is only logged.
 */
package com.alnora.washere.alert;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnora.washere.activity.StartActivity;

class AlertRefreshHandler extends Handler {
	final AlertsFragment fragment;

	AlertRefreshHandler(AlertsFragment fragment, Looper looper) {
		super(looper);
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {

		try {
			AlertsFragment.alerts.clear();
			AlertsFragment.alerts.addAll(StartActivity.alertMap.values());
			AlertsFragment.alertAdapter.notifyDataSetChanged();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
	}
}
