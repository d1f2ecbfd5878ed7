package com.alnora.washere.validation;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alnora.washere.activity.StartActivity;

/**
 * Checks the login or sign-up form before it is sent. checkLoginFields() or checkSignUpFields()
 * chooses the rules; validate() applies them and shows the first failure.
 */
public class SignUpValidator {
	private final FragmentActivity activity;
	private final String email;
	private final String password;
	private String verifyPassword;
	private String firstName;
	private String lastName;
	private boolean termsChecked;
	private boolean termsAgreed;

	/**
	 * Defaults to false, so validate() run without checkLoginFields() or checkSignUpFields()
	 * checks only email and password.
	 */
	private boolean signUp;
	private boolean valid;

	public SignUpValidator(FragmentActivity activity, String email, String password) {
		this.activity = activity;
		this.email = email;
		this.password = password;
	}

	public SignUpValidator(FragmentActivity activity, String email, String password,
			String verifyPassword, String firstName, String lastName,
			boolean termsChecked, boolean termsAgreed) {
		// The login constructor leaves the sign-up fields null, so a sign-up check on it fails at
		// the second password, since TextUtils.isEmpty(null) is true.
		this(activity, email, password);
		this.verifyPassword = verifyPassword;
		this.firstName = firstName;
		this.lastName = lastName;
		this.termsChecked = termsChecked;
		this.termsAgreed = termsAgreed;
	}

	public void checkLoginFields() {
		signUp = false;
	}

	public void checkSignUpFields() {
		signUp = true;
	}

	/**
	 * @return true if the fields pass; otherwise the first failure is shown and false returned
	 */
	public boolean validate() {
		String message = null;
		if (TextUtils.isEmpty(email)) {
			message = "Please enter your email.";
		} else if (TextUtils.isEmpty(password)) {
			message = "Please enter your password.";
		} else if (signUp) {
			if (TextUtils.isEmpty(verifyPassword)) {
				message = "Please enter your password again.";
			} else if (!password.equals(verifyPassword)) {
				message = "The two passwords do not match.";
			} else if (TextUtils.isEmpty(firstName)) {
				message = "Please enter your first name.";
			} else if (TextUtils.isEmpty(lastName)) {
				message = "Please enter your last name.";
			} else if (!termsChecked) {
				message = "Please accept the terms and conditions.";
			} else if (!termsAgreed) {
				message = "Please read the terms and conditions.";
			}
		}
		// Kept so isSignUpValid() can report this result later.
		valid = message == null;
		if (!valid) {
			StartActivity.showAlert(activity, message, false);
		}
		return valid;
	}

	/**
	 * @return the result of the last validate() of the sign-up fields
	 */
	public boolean isSignUpValid() {
		// False before any validate() and after a login check, even a passing one.
		return signUp && valid;
	}
}
