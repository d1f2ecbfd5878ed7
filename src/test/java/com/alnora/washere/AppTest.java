package com.alnora.washere;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.alert.AuthFragment;
import com.washere.R;
import com.alnora.washere.session.UserSession;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Base of the app's tests: the backend stand-in runs, permissions are granted, the app's statics start clean. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Shared by every test class in the run, so addresses stay unique across classes.
	 */
	static final AtomicInteger users = new AtomicInteger();

	@BeforeClass
	public static void startServer() {
		backend.BackendServer.start();
	}

	@Before
	public void freshApp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// a device has an id (Robolectric's has none)
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"a1b2c3d4");
		// These statics outlive an activity. Left set, a test would start with the last test's
		// login, preferences or open dialog.
		StartActivity.preferences = null;
		UserSession.session = null;
		for (String name : new String[] {"instance", "alertDialog"}) {
			Field f = StartActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void endTasks() {
		// Settle before reopening the server, so tasks of a test that took it down still see it
		// down.
		settle();
		backend.BackendServer.down = false;
		// The server records each path that got a password over plain http, and any such path
		// fails the test.
		org.junit.Assert.assertEquals("paths that got a password over plain http", "[]",
				backend.BackendServer.takePlainPasswords().toString());
	}

	/** Lets every background task end, so that none reaches into the next test. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool must look idle on more than 5 polls in a row (over 100 ms with the 20 ms
		// sleep), because a task just handed to a new worker is not yet counted active.
		int[] quiet = {0}; // a task handed to a new worker thread shows only once that thread runs
		waitFor(() -> (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) > 5);
	}

	/** Waits for the message dialog StartActivity.showAlert opens, returns its text and closes it with OK. */
	public static String message() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		dialog.findViewById(R.id.buttonOk).performClick();
		return text;
	}

	/** Runs the main looper until the condition holds (background tasks reach the stand-in meanwhile). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Posted results, such as onPostExecute, run only when the main looper is idled.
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

	/** A new address for each user the tests sign up. */
	public static String newEmail(String name) {
		return name + users.incrementAndGet() + "@mail.example";
	}

	/** Starts the app as the launcher does. */
	public static StartActivity start() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	public static AuthFragment signIn(StartActivity activity) {
		// The sign-in screen is tagged "SignUp".
		return (AuthFragment) activity.getSupportFragmentManager().findFragmentByTag("SignUp");
	}

	public static void type(android.view.View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Fills and sends the sign-up form with the terms read and ticked. */
	public static void signUp(AuthFragment auth, String email, String password, String first, String last) {
		android.view.View v = auth.getView();
		type(v, R.id.emailEditText, email);
		type(v, R.id.passwordEditText, password);
		type(v, R.id.verifyPasswordEditText, password);
		type(v, R.id.firstname, first);
		type(v, R.id.lastname, last);
		// The validator wants both the terms read and the box ticked.
		auth.acceptTerms();
		auth.termsCheckBox.setChecked(true);
		v.findViewById(R.id.signUpButton).performClick();
	}

	/** Posts a form to the stand-in as another client of it would: name, value, ... ; returns the reply. */
	public static String post(String path, Object... pairs) throws Exception {
		// The client fields come first. pairs must have an even length, or pairs[i + 1] is out of
		// bounds. A null value is sent empty, and names are not encoded.
		StringBuilder body = new StringBuilder("client=android&userType=user&appId=YOUR_APP_ID");
		for (int i = 0; i < pairs.length; i += 2)
			body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(Objects.toString(pairs[i + 1], ""), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Opens the activation link of the mail the server sent, as the user would in a browser. */
	public static void activate(String email) throws Exception {
		waitFor(() -> backend.BackendServer.lastMail(email) != null);
		String mail = backend.BackendServer.lastMail(email);
		try (InputStream in = new URL(mail.substring(mail.indexOf("http://"))).openStream()) {
			in.readAllBytes();
		}
	}

	public static void logIn(AuthFragment auth, String email, String password) {
		android.view.View v = auth.getView();
		type(v, R.id.usernameEditText, email);
		type(v, R.id.passwordEditTextLogin, password);
		v.findViewById(R.id.logInButton).performClick();
	}

	/** Signs a new user up through the sign-in screen, activates the account and logs in; home is then shown. */
	public static StartActivity newUser(String email, String password, String first, String last) throws Exception {
		StartActivity activity = start();
		AuthFragment auth = signIn(activity);
		signUp(auth, email, password, first, last);
		// Closes the dialog that confirms the sign-up before the account is activated.
		message();
		activate(email);
		logIn(auth, email, password);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Home") != null);
		return activity;
	}
}
