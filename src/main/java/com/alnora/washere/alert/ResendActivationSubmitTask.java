/*
 * Concrete ResendActivationTask created by RecoverPasswordClickListener; it keeps that listener
 * and inherits all request and reply handling.
 */
package com.alnora.washere.alert;

class ResendActivationSubmitTask extends ResendActivationTask {
	final RecoverPasswordClickListener owner;

	ResendActivationSubmitTask(RecoverPasswordClickListener owner, AuthFragment fragment) {
		super(fragment);
		this.owner = owner;
	}
}
