package com.alnora.washere;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the app's tests: the backend stand-in runs, permissions are granted, the app's statics start clean. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		backend.BackendServer.start();
	}

	@Before
	public void freshApp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		StartActivity.preferences = null;
		UserSession.session = null;
		for (String name : new String[] {"instance", "alertDialog"}) {
			Field f = StartActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds (background tasks reach the stand-in meanwhile). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
