/*
 * Main-thread callback that sends the helper's stored GCM registration id to the server.
 */
package com.alnora.washere.googleCloudMessaging;

class SubscribeRunnable implements Runnable
{
   final PlayServicesHelper helper;

	
	
	SubscribeRunnable(PlayServicesHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void run() {
		helper.subscribe(helper.regId);
	}
}
