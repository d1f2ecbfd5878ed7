package com.alnora.washere.googleCloudMessaging;

/**
 * AsyncTask to register deviceId and registrationId to server.
 * 
 */
class ServerRegisterTask extends RegisterDeviceTask{
    
	final  PlayServicesHelper  helper2;
	
	ServerRegisterTask(PlayServicesHelper helper2){
		super(helper2);
		// The same object the base class keeps as helper.
		this.helper2=helper2;
	}
}
