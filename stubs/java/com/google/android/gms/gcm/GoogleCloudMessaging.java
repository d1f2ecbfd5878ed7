/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served
 * on Maven Central). register() hands out a registration id made once per app package and
 * sender ids and kept for the life of the process; getMessageType() reads the pushed intent's
 * "message_type" extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private static final Map<String, String> registrationIds = new HashMap<String, String>();

	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String key = packageName + ":" + TextUtils.join(",", senderIds);
		synchronized (registrationIds) {
			String registrationId = registrationIds.get(key);
			if (registrationId == null) {
				// Random local id, never throws; the real register() calls Google's servers.
				registrationId = UUID.randomUUID().toString();
				registrationIds.put(key, registrationId);
			}
			return registrationId;
		}
	}

	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
