/*
 * Runs on the main thread to send the RegisterTask's new GCM id to the server.
 */
package com.alnora.washere.googleCloudMessaging;

class ResubscribeRunnable implements Runnable {
	
	final RegisterTask task;
	
   ResubscribeRunnable(RegisterTask task) {
		super();
		this.task = task;
	}

	@Override
	public void run() {
		task.helper.subscribe(task.helper.regId);
	 }
	
}
