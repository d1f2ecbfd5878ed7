/*
 * Concrete DeleteAccountTask subclass that also keeps the listener that launched it.
 */
package com.alnora.washere.alert;

class DeleteAccountSubmit extends DeleteAccountTask {

	final DeleteAccountListener listener;
	
	DeleteAccountSubmit(DeleteAccountListener listener, SettingsFragment fragment) {
		super(fragment);
		this.listener = listener;
	}

	
}
