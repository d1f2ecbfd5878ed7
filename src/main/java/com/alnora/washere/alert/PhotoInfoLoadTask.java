/*
 * TagDetailTask subclass that keeps its PhotoInfoFragment host in a typed field.
 */
package com.alnora.washere.alert;

class PhotoInfoLoadTask extends TagDetailTask {

	final PhotoInfoFragment host;

	PhotoInfoLoadTask(PhotoInfoFragment host) {
		super(host);
		this.host = host;
	}

}
