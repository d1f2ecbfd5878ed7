package com.alnora.washere.alert;

class GridAdapter extends DeleteTagTask {

	final PhotoInfoFragment host;

	GridAdapter(PhotoInfoFragment host) {
		super(host);
		this.host = host;
	}
}
