/*
 * DeleteTagTask subclass that keeps its PhotoInfoFragment host in a typed field.
 */
package com.alnora.washere.alert;

class DeletePhotoTask extends DeleteTagTask {

	final PhotoInfoFragment host;

	DeletePhotoTask(PhotoInfoFragment host) {
		super(host);
		this.host = host;
	}
}
