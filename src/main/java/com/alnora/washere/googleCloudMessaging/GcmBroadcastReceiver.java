package com.alnora.washere.googleCloudMessaging;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives GCM pushes and hands them to {@link GCMIntentService}, keeping the device awake with a
 * partial wake lock until the service calls {@link #completeWakefulIntent(Intent)}.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "com.alnora.washere.wakeLockId";

	/** Wake locks held for started services, by the id put in their intent. */
	private static final Map<Integer, PowerManager.WakeLock> wakeLocks = new HashMap<Integer, PowerManager.WakeLock>();
	/**
	 * Ids start at 1 because completeWakefulIntent reads 0 as "no wake lock".
	 */
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The explicit component sends the push only to this package's GCMIntentService.
		intent.setComponent(new ComponentName(context.getPackageName(),
				GCMIntentService.class.getName()));
		// This keeps nextId and the map consistent when pushes arrive on several threads.
		synchronized (wakeLocks) {
			int id = nextId++;
			// The id goes into the intent before the start so the service can hand it back.
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			// startService returns null when no service was found; then no lock is taken.
			if (context.startService(intent) != null) {
				PowerManager powerManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "washere:gcm");
				// The lock has no timeout and is held until completeWakefulIntent releases it.
				wakeLock.acquire();
				wakeLocks.put(id, wakeLock);
			}
		}
	}

	/**
	 * Releases the wake lock taken for a service intent.
	 *
	 * @return true if the intent held a wake lock, which is now released
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		// Intents that did not pass through onReceive carry no id.
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock wakeLock = wakeLocks.remove(id);
			// A second call for the same intent finds nothing, so each lock is released once.
			if (wakeLock == null) {
				return false;
			}
			wakeLock.release();
			return true;
		}
	}
}
