package com.alnora.washere.alert;

class ListAdapter extends TagDetailTask {

	final PhotoInfoFragment host;

	ListAdapter(PhotoInfoFragment host) {
		super(host);
		this.host = host;
	}

}
