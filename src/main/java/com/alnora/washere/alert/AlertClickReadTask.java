/*
 * Concrete form of the read-alert task, started from an alert tap, which also keeps the listener
 * that launched it.
 */
package com.alnora.washere.alert;

class AlertClickReadTask extends ReadAlertTask {
	final AlertItemClickListener listener;

	AlertClickReadTask(AlertItemClickListener listener, AlertsFragment fragment) {
		super(fragment);
		this.listener = listener;
	}
}
