/*
 * Concrete RecoverPasswordTask that keeps its request and reply handling unchanged, adding only a
 * RecoverPasswordHandler reference.
 */
package com.alnora.washere.alert;

class RecoverPasswordRetryTask extends RecoverPasswordTask {
	final RecoverPasswordHandler owner;

	RecoverPasswordRetryTask(RecoverPasswordHandler owner, AuthFragment fragment) {
	super(fragment);
	this.owner = owner;	
}
}
