/*
 * Checks which first screen StartActivity shows. It shows the sign-in fragment tagged SignUp when
 * no login is stored, or when a shared image arrives without a stream. It shows the home fragment
 * when the app's preferences already hold userLoginStatus 1.
 */
package com.alnora.washere.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.alnora.washere.AppTest;
import com.alnora.washere.alert.AlertManager;
import com.alnora.washere.alert.AuthFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartActivityTest extends AppTest {

	@Test
	public void nobodyLoggedInShowsSignIn() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SignUp") instanceof AuthFragment);
	}

	@Test
	public void savedLoginShowsHome() {
		// commit writes synchronously, so the flag is already stored when the activity reads
		// preferences during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("wasHere_sharedPreferences", Context.MODE_PRIVATE)
				.edit().putInt("userLoginStatus", 1).commit();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Home") instanceof AlertManager);
	}

	@Test
	public void sharedImageWithoutStreamShowsSignIn() {
		// ACTION_SEND with an image type but no EXTRA_STREAM must fall back to the normal start.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, share).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SignUp") instanceof AuthFragment);
	}
}
