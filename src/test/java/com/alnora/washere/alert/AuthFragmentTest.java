/*
 * Robolectric tests of sign-up, log-in, the licence screen and the account mails, driven through
 * AuthFragment's views and dialogs. Each step is checked against the message it shows and the mail
 * that BackendServer records. Every test makes its own address with newEmail, so the server's
 * state for that address (registered, activated) starts fresh. activate must come between sign-up
 * and a log-in that succeeds. One test checks SignUpValidator on its own, without the server.
 */
package com.alnora.washere.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.alnora.washere.AppTest;
import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.session.UserSession;
import com.alnora.washere.validation.SignUpValidator;
import com.washere.R;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AuthFragmentTest extends AppTest {



	/** Opens the dialog behind a label of the sign-in screen, types the email and submits it. */
	static Dialog dialog(AuthFragment auth, int label, String email) {
		// The label's click opens a dialog, and getLatestDialog picks it up. The email is typed
		// before submit is clicked, so the submitted form carries it.
		auth.getView().findViewById(label).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.emailEditText)).setText(email);
		dialog.findViewById(R.id.submit).performClick();
		return dialog;
	}

	@Test
	public void validatorChecksEachField() {
		StartActivity activity = start();
		// Each row breaks exactly one field (email, password, repeated password, first name, last
		// name) and gives the message that field must produce.
		String[][] cases = { { "", "p", "p", "F", "L", "Please enter your email." },
				{ "e", "", "p", "F", "L", "Please enter your password." },
				{ "e", "p", "", "F", "L", "Please enter your password again." },
				{ "e", "p", "q", "F", "L", "The two passwords do not match." },
				{ "e", "p", "p", "", "L", "Please enter your first name." },
				{ "e", "p", "p", "F", "", "Please enter your last name." } };
		for (String[] c : cases) {
			// The last two arguments are the terms flags. The two cases below turn each one off
			// and get the "accept" and "read" messages in turn.
			SignUpValidator v = new SignUpValidator(activity, c[0], c[1], c[2], c[3], c[4], true, true);
			v.checkSignUpFields();
			assertFalse(v.validate());
			// message() is read after every failed validate, so each case checks its own message
			// and not one left over from the case before.
			assertEquals(c[5], message());
		}
		SignUpValidator unchecked = new SignUpValidator(activity, "e", "p", "p", "F", "L", false, true);
		unchecked.checkSignUpFields();
		assertFalse(unchecked.validate());
		assertEquals("Please accept the terms and conditions.", message());
		SignUpValidator unread = new SignUpValidator(activity, "e", "p", "p", "F", "L", true, false);
		unread.checkSignUpFields();
		// An unread licence fails both validate and isSignUpValid, while the good case below
		// passes both.
		assertFalse(unread.validate() || unread.isSignUpValid());
		assertEquals("Please read the terms and conditions.", message());
		SignUpValidator good = new SignUpValidator(activity, "e", "p", "p", "F", "L", true, true);
		good.checkSignUpFields();
		assertTrue(good.validate() && good.isSignUpValid());
		// The two-argument constructor builds the log-in form. checkLoginFields checks only email
		// and password, so a log-in that validates is still not a valid sign-up.
		SignUpValidator login = new SignUpValidator(activity, "e", "");
		login.checkLoginFields();
		assertFalse(login.validate());
		assertEquals("Please enter your password.", message());
		login = new SignUpValidator(activity, "e", "p");
		login.checkLoginFields();
		assertTrue(login.validate());
		assertFalse(login.isSignUpValid());
	}

	@Test
	public void signUpShowsTheServersAnswer() throws Exception {
		StartActivity activity = start();
		AuthFragment auth = signIn(activity);
		String email = newEmail("signup");
		signUp(auth, email, "secret12", "Ann", "Lee");
		// The first sign-up succeeds and mails an activation link to the address.
		assertTrue(message().startsWith("Registration was successfully done"));
		assertTrue(BackendServer.lastMail(email).contains("/activate?key="));
		signUp(auth, email, "secret12", "Ann", "Lee");
		// The same sign-up before activation is answered with the deactivated-account message
		// instead of a duplicate error.
		assertEquals("Your account has been deactivated. Please activate your account.", message());
		activate(email);
		signUp(auth, email, "secret12", "Ann", "Lee");
		// Only once the account is activated does a repeat sign-up report that the user exists.
		assertEquals("User already exists", message());
	}

	@Test
	public void termsAreAgreedAtTheEndOfTheLicence() {
		StartActivity activity = start();
		activity.findViewById(R.id.termConditions).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("License") != null);
		LicenseFragment licence = (LicenseFragment) activity.getSupportFragmentManager().findFragmentByTag("License");
		// The complete button stays hidden until the licence has been scrolled to its end.
		assertEquals(View.GONE, licence.completeButton.getVisibility());
		licence.scrollView.fullScroll(View.FOCUS_DOWN);
		waitFor(() -> licence.completeButton.getVisibility() == View.VISIBLE);
		licence.completeButton.performClick();
		// Pressing complete returns to the sign-in screen, which is looked up again here.
		waitFor(() -> signIn(activity) != null && signIn(activity).isVisible());
		AuthFragment auth = signIn(activity);
		String email = newEmail("terms");
		View v = auth.getView();
		type(v, R.id.emailEditText, email);
		type(v, R.id.passwordEditText, "secret12");
		type(v, R.id.verifyPasswordEditText, "secret12");
		type(v, R.id.firstname, "Tom");
		type(v, R.id.lastname, "Ray");
		// The box is ticked in code. Reading the licence to its end above is what satisfies the
		// read condition.
		auth.termsCheckBox.setChecked(true);
		v.findViewById(R.id.signUpButton).performClick();
		assertTrue(message().startsWith("Registration was successfully done"));
	}

	@Test
	public void logInAfterActivationOpensHome() throws Exception {
		StartActivity activity = start();
		AuthFragment auth = signIn(activity);
		String email = newEmail("login");
		signUp(auth, email, "secret12", "Kim", "Ho");
		message();
		logIn(auth, email, "secret12");
		// A log-in before activation is refused with the verify-your-email message.
		assertEquals("please verify your email by clicking on the link sent to your email id", message());
		activate(email);
		// After activation, a wrong password gets the misspelling message and no log-in.
		logIn(auth, email, "wrong123");
		assertEquals("It looks like you entered a slight misspelling of your email or password", message());
		logIn(auth, email, "secret12");
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Home") instanceof AlertManager);
		// A successful log-in stores the address and a userLoginStatus of 1 in preferences and
		// fills UserSession with the server's user.
		assertEquals(email, StartActivity.preferences.getString("emailId", null));
		assertEquals(1, StartActivity.preferences.getInt("userLoginStatus", 0));
		assertEquals("Kim", UserSession.session.getFirstName());
		assertTrue(UserSession.session.getUserId() > 0);
	}

	@Test
	public void logInWithASharedImageOpensNewTag() throws Exception {
		// Starts the activity as if another app had shared a JPEG with it. After log-in the app
		// opens newTag instead of Home.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, share).setup().get();
		AuthFragment auth = signIn(activity);
		String email = newEmail("share");
		signUp(auth, email, "secret12", "Sue", "Moe");
		message();
		activate(email);
		logIn(auth, email, "secret12");
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("newTag") instanceof NewTagFragment);
	}

	@Test
	public void forgotPasswordMailsThePassword() {
		AuthFragment auth = signIn(start());
		String email = newEmail("forgot");
		signUp(auth, email, "secret12", "Al", "Bo");
		message();
		// Submitting an empty address shows "Please enter email". cancel then closes the dialog so
		// the next one opens cleanly.
		dialog(auth, R.id.forgotPassword, "").findViewById(R.id.cancel).performClick();
		assertEquals("Please enter email", message());
		dialog(auth, R.id.forgotPassword, newEmail("nobody"));
		// An address that was never registered gets the misspelling message.
		assertEquals("It looks like you entered a slight misspelling of your email", message());
		dialog(auth, R.id.forgotPassword, email);
		assertEquals("Password has been sent to your email id", message());
		// The forgot-password mail ends with the account's password itself.
		assertTrue(BackendServer.lastMail(email).endsWith("secret12"));
	}

	@Test
	public void resendActivationMailsTheLink() throws Exception {
		AuthFragment auth = signIn(start());
		String email = newEmail("resend");
		signUp(auth, email, "secret12", "Jo", "Li");
		message();
		dialog(auth, R.id.reSendActivationLink, email);
		assertEquals("Activation link has been sent to your email id", message());
		activate(email);
		dialog(auth, R.id.reSendActivationLink, email);
		// A resend after activation is refused.
		assertEquals("Given email id already activated", message());
	}
}
