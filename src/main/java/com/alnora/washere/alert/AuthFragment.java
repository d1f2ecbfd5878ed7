/*
 * Drives the sign-in and sign-up screen: one layout holds the login fields, the registration form
 * and links for password recovery, resending the activation link and the license. onCreateView
 * binds all views, applies the body and heading typefaces, and routes every click to onClick.
 * Login and sign-up each copy the field text into fields of this fragment, run SignUpValidator
 * and, only when it passes, hide the keyboard and start a background task built with this
 * fragment. Both recovery links open the same dialog layout with a different title and different
 * listeners.
 */
package com.alnora.washere.alert;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.font.FontProvider;
import com.alnora.washere.validation.SignUpValidator;
import com.washere.R;

import java.io.InputStream;

public class AuthFragment extends Fragment
		implements OnClickListener
{

	EditText usernameField;
	EditText passwordLoginField;
	EditText emailField;
	EditText passwordField;
	EditText verifyPasswordField;
	EditText firstNameField;
	EditText lastNameField;
	private TextView forgotPasswordLabel;
	private TextView resendLinkLabel;
	private TextView termsLabel;
	private TextView userNameLabel;
	private TextView passwordLabel;
	private TextView signLabel;
	private TextView freeLabel;
	private TextView personalEmailLabel;
	private TextView wasLabel;
	private TextView hereLabel;
	private TextView identifyLabel;
	private RelativeLayout fullLayout;
	public CheckBox termsCheckBox;
	private Button signUpButton;
	private Button logInButton;
	/**
	 * Snapshots of the field text taken at the moment of a login or sign-up tap; the tasks are
	 * given this fragment, not the values.
	 */
	String username;
	String password;
	String email;
	String signUpPassword;
	private String verifyPassword;
	String firstName;
	String lastName;
	String errorMessage;


	/**
	 * Written by RecoverPasswordHandler from the dialog's email field before it starts the
	 * recovery task.
	 */
	String recoveryEmail;

	/**
	 * Is checkbox checked that means terms and condition accepted
	 */
	boolean termsAccepted;

	/**
	 * view licences & terms in license fragment and from fragment user click accept/Agree
	 */
	private boolean termsAgreed = false;

	InputStream responseStream = null;
	StringBuilder responseBuilder = null;
	String responseText = null;
	ProgressDialog progressDialog;
	/**
	 * Set only by the two-argument constructor; the no-argument one leaves both null.
	 */
	AlertManager homeFragment;
	NewTagFragment newTagFragment;
	/**
	 * Created in applyTypefaces and reused by the dialogs built in onClick, so onClick depends on
	 * onCreateView having run first.
	 */
	private FontProvider fontFactory;

	/**
	 * A public no-argument constructor lets the framework re-create the fragment from saved state;
	 * such an instance has no homeFragment or newTagFragment.
	 */
	public AuthFragment()
	{
	}

	public AuthFragment(AlertManager homeFragment, NewTagFragment newTagFragment)
	{
		this.homeFragment = homeFragment;
		this.newTagFragment = newTagFragment;
	}

	/**
	 * Needs bindViews to have run, since it sets a typeface on each bound view; freeLabel,
	 * hereLabel and both buttons get the heading face and every other view the body face.
	 */
	private void applyTypefaces(FragmentActivity activity)
	{

		fontFactory = new FontProvider(activity);

		usernameField.setTypeface(fontFactory.getBodyTypeface());
		passwordLoginField.setTypeface(fontFactory.getBodyTypeface());
		emailField.setTypeface(fontFactory.getBodyTypeface());
		passwordField.setTypeface(fontFactory.getBodyTypeface());
		verifyPasswordField.setTypeface(fontFactory
				.getBodyTypeface());
		firstNameField.setTypeface(fontFactory.getBodyTypeface());
		lastNameField.setTypeface(fontFactory.getBodyTypeface());
		forgotPasswordLabel.setTypeface(fontFactory
				.getBodyTypeface());
		resendLinkLabel.setTypeface(fontFactory.getBodyTypeface());
		termsLabel.setTypeface(fontFactory.getBodyTypeface());
		userNameLabel.setTypeface(fontFactory.getBodyTypeface());
		passwordLabel.setTypeface(fontFactory.getBodyTypeface());
		signLabel.setTypeface(fontFactory.getBodyTypeface());
		freeLabel.setTypeface(fontFactory.getHeadingTypeface());
		personalEmailLabel.setTypeface(fontFactory
				.getBodyTypeface());
		wasLabel.setTypeface(fontFactory.getBodyTypeface());
		hereLabel.setTypeface(fontFactory.getHeadingTypeface());
		identifyLabel.setTypeface(fontFactory.getBodyTypeface());
		signUpButton.setTypeface(fontFactory.getHeadingTypeface());
		logInButton.setTypeface(fontFactory.getHeadingTypeface());
	}

	/**
	 * Looks up each view in the inflated sign-up layout; applyTypefaces and the listener setup in
	 * onCreateView dereference these fields right after this call.
	 */
	private void bindViews(View view)
	{
		fullLayout = (RelativeLayout) view
				.findViewById(R.id.signUpScreenFullLayout);
		usernameField = (EditText) view
				.findViewById(R.id.usernameEditText);
		passwordLoginField = (EditText) view
				.findViewById(R.id.passwordEditTextLogin);
		emailField = (EditText) view
				.findViewById(R.id.emailEditText);
		passwordField = (EditText) view
				.findViewById(R.id.passwordEditText);
		verifyPasswordField = (EditText) view
				.findViewById(R.id.verifyPasswordEditText);
		firstNameField = (EditText) view
				.findViewById(R.id.firstname);
		lastNameField = (EditText) view
				.findViewById(R.id.lastname);
		forgotPasswordLabel = (TextView) view
				.findViewById(R.id.forgotPassword);
		resendLinkLabel = (TextView) view
				.findViewById(R.id.reSendActivationLink);
		termsLabel = (TextView) view
				.findViewById(R.id.termConditions);
		userNameLabel = (TextView) view
				.findViewById(R.id.userName);
		passwordLabel = (TextView) view
				.findViewById(R.id.password);
		signLabel = (TextView) view
				.findViewById(R.id.signTextView);
		freeLabel = (TextView) view
				.findViewById(R.id.freeTextView);
		personalEmailLabel = (TextView) view
				.findViewById(R.id.personalEmail);
		wasLabel = (TextView) view
				.findViewById(R.id.wasTextView);
		hereLabel = (TextView) view
				.findViewById(R.id.hereTextView);
		identifyLabel = (TextView) view
				.findViewById(R.id.identifyTextView);
		termsCheckBox = (CheckBox) view
				.findViewById(R.id.checkBoxTermConditions);
		signUpButton = (Button) view
				.findViewById(R.id.signUpButton);
		logInButton = (Button) view
				.findViewById(R.id.logInButton);

	}

	/**
	 * User accepted terms and service and from fragment user click accept/Agree button
	 */
	public void acceptTerms()
	{
		// A second consent flag, separate from the checkbox; both go to SignUpValidator on a
		// sign-up tap, and nothing in this class sets it back to false.
		termsAgreed = true;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View signUpView = inflater
				.inflate(
						R.layout.signup_fragment_layout,
						container, false);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		bindViews(signUpView);
		applyTypefaces(getActivity());

		signUpButton.setOnClickListener(this);
		logInButton.setOnClickListener(this);
		// Tapping the background layout, outside any field or button, hides the soft keyboard.
		fullLayout.setOnClickListener(this);
		forgotPasswordLabel.setOnClickListener(this);
		resendLinkLabel.setOnClickListener(this);
		termsLabel.setOnClickListener(this);
		return signUpView;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.signUpScreenFullLayout:
			StartActivity.hideKeyboard(getActivity());
			break;

		case R.id.logInButton:
			// Only the login pair is read; the login task starts only when validate() returns
			// true.
			username = usernameField.getText()
					.toString();
			password = passwordLoginField.getText()
					.toString();
			SignUpValidator loginValidator = new SignUpValidator(
					getActivity(), username, password);
			loginValidator.checkLoginFields();
			loginValidator.validate();

			if (loginValidator.validate())
			{
				StartActivity.hideKeyboard(getActivity());
				new SignUpLoginTask(this)
						.execute(new Void[0]);
			}
			break;

		case R.id.forgotPassword:
			// The dialog has no title bar and ignores touches outside it, so only its submit or
			// cancel button closes it.
			final Dialog dialogForgotPassword = new Dialog(
					getActivity());
			dialogForgotPassword
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogForgotPassword
					.setContentView(R.layout.dialog_for_forgot_password);
			dialogForgotPassword
					.setCanceledOnTouchOutside(false);
			TextView title = (TextView) dialogForgotPassword
					.findViewById(R.id.title);
			title.setText("Forgot Password?");
			title.setTypeface(fontFactory.getHeadingTypeface());
			EditText emailInput = (EditText) dialogForgotPassword
					.findViewById(R.id.emailEditText);
			emailInput.setTypeface(fontFactory.getBodyTypeface());
			Button submitButton = (Button) dialogForgotPassword
					.findViewById(R.id.submit);
			submitButton.setTypeface(fontFactory.getHeadingTypeface());
			// Submit hands the email field and the dialog to RecoverPasswordHandler, which copies
			// the email into recoveryEmail and closes the dialog when it is not empty.
			submitButton
					.setOnClickListener(new RecoverPasswordHandler(
							this, emailInput,
							dialogForgotPassword));

			Button cancelButton = (Button) dialogForgotPassword
					.findViewById(R.id.cancel);
			cancelButton.setTypeface(fontFactory.getHeadingTypeface());
			cancelButton
					.setOnClickListener(new
							DismissDialogListener(
							this, dialogForgotPassword));
			// A transparent window background leaves only the layout's own drawing visible around
			// the dialog content.
			dialogForgotPassword
					.getWindow()
					.setBackgroundDrawableResource(
							android.R.color.transparent);
			dialogForgotPassword.show();
			break;

		case R.id.reSendActivationLink:
			// Uses the same layout as the forgot-password dialog; only the title and the submit
			// and cancel listeners differ.
			final Dialog dialogResend = new Dialog(
					getActivity());
			dialogResend
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogResend
					.setContentView(R.layout.dialog_for_forgot_password);
			dialogResend
					.setCanceledOnTouchOutside(false);
			TextView heading = (TextView) dialogResend
					.findViewById(R.id.title);
			heading.setText("Resend Activation Link?");
			heading.setTypeface(fontFactory.getHeadingTypeface());
			EditText resendEmailInput = (EditText) dialogResend
					.findViewById(R.id.emailEditText);
			resendEmailInput.setTypeface(fontFactory.getBodyTypeface());
			Button sendActivationLinkButton = (Button) dialogResend
					.findViewById(R.id.submit);
			sendActivationLinkButton.setTypeface(fontFactory.getHeadingTypeface());
			sendActivationLinkButton.setOnClickListener(new RecoverPasswordClickListener(
					this,resendEmailInput, dialogResend));

			// cancelButton is the variable declared in the forgot-password case; all cases share
			// one switch scope, so here it is assigned, not declared again.
			cancelButton = (Button) dialogResend
					.findViewById(R.id.cancel);
			cancelButton.setTypeface(fontFactory.getHeadingTypeface());
			cancelButton
					.setOnClickListener(new
							CancelDialogListener(
							this,dialogResend));
			dialogResend
					.getWindow()
					.setBackgroundDrawableResource(
							android.R.color.transparent);
			dialogResend.show();
			break;
		case R.id.termConditions:
			// The back stack entry lets LicenseFragment pop itself and return to this screen after
			// acceptance.
			FragmentTransaction licenseTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			LicenseFragment licenseFragment = new LicenseFragment();
			licenseTransaction.replace(
					R.id.fragment_container,
					licenseFragment, "License");
			licenseTransaction.addToBackStack(null);
			licenseTransaction.commit();
			break;
		case R.id.signUpButton:

			// The text is read again from each field on every tap, and the checkbox state and
			// termsAgreed are passed to the validator side by side.
			termsAccepted = termsCheckBox
					.isChecked();
			email = emailField.getText().toString();
			signUpPassword = passwordField.getText()
					.toString();
			verifyPassword = verifyPasswordField
					.getText().toString();
			firstName = firstNameField.getText()
					.toString();
			lastName = lastNameField.getText()
					.toString();
			SignUpValidator signUpvalidator = new SignUpValidator(
					getActivity(), email, signUpPassword,
					verifyPassword, firstName,
					lastName, termsAccepted,
					termsAgreed);
			signUpvalidator.checkSignUpFields();
			signUpvalidator.validate();
			// Only isSignUpValid decides whether the registration task starts.
			if (signUpvalidator.isSignUpValid())
			{
				StartActivity.hideKeyboard(getActivity());
				new SignUpRegisterTask(this)
						.execute(new Void[0]);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onDestroy()
	{

		// Releases the layout, field and label references before the superclass teardown.
		fullLayout = null;
		usernameField = null;
		passwordLoginField = null;
		emailField = null;
		passwordField = null;
		verifyPasswordField = null;
		firstNameField = null;
		lastNameField = null;
		forgotPasswordLabel = null;
		resendLinkLabel = null;
		termsLabel = null;
		userNameLabel = null;
		passwordLabel = null;
		signLabel = null;
		freeLabel = null;
		personalEmailLabel = null;
		wasLabel = null;
		hereLabel = null;
		identifyLabel = null;
		System.out.println("************************************************************************");
		System.out.println("LogIn Destroy");
		System.out.println("*************************************************************************");
		super.onDestroy();
	}


}
