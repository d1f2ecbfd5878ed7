/*
 * Concrete ChangePasswordTask subclass that also keeps the listener that launched it.
 */
package com.alnora.washere.alert;

class ChangePasswordSubmit extends ChangePasswordTask {

	final ChangePasswordListener listener;
	
	ChangePasswordSubmit(ChangePasswordListener listener, SettingsFragment fragment) {
		super(fragment);
		this.listener = listener;
	}

	
}
