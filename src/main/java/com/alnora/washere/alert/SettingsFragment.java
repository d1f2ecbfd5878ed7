/*
 * Settings screen with four buttons: edit viewers, change password, delete account, and return to
 * the root of the back stack. The password and delete buttons each build a dialog whose OK
 * listener validates input and then launches ChangePasswordSubmit or DeleteAccountSubmit. Those
 * helpers read and write this fragment's package-visible fields (dialogs, typed passwords,
 * response buffers, progress dialog) instead of receiving values. onCreate must run before
 * onClick, because it sets up the fragment manager and the FontProvider that onClick uses.
 */
package com.alnora.washere.alert;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.washere.font.FontProvider;
import com.washere.R;

import java.io.InputStream;

public class SettingsFragment extends Fragment implements View.OnClickListener{

	private EditViewerFragment editViewerFragment;
	private ImageButton editViewerButton, changePasswordButton,deleteAccountButton, homeSettingsButton;
	private FontProvider typefaces;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Package-visible so the cancel and OK listeners can dismiss them. Each is null until its
	 * button is pressed and is reset in onResume.
	 */
	Dialog changePasswordDialog, deleteAccountDialog;
	private AuthFragment authFragment;
	/**
	 * Scratch state written by the account tasks on their worker threads and read in their result
	 * handlers. One set is shared by both task types.
	 */
	InputStream responseStream = null;
	StringBuilder responseBuilder = null;
	/**
	 * The password fields are filled by the dialog listeners just before a task starts, and the
	 * tasks read them back.
	 */
	String responseBody, currentPassword, newPassword, confirmPassword, deletePassword;
	/**
	 * Created by each task's onPreExecute and dismissed in every branch of its result handler.
	 */
	ProgressDialog progressDialog;


	/**
	 * findViewById returns null for an id missing from the layout, and the setOnClickListener
	 * calls in onCreateView would then throw.
	 */
	private void bindViews(View view) {
		editViewerButton =  (ImageButton) view.findViewById(R.id.editViewer);
		changePasswordButton = (ImageButton) view.findViewById(R.id.changePassword);
		deleteAccountButton = (ImageButton)  view.findViewById(R.id.deleteAccount);
		homeSettingsButton = (ImageButton) view.findViewById(R.id.homeSettingScreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_screen_layout, container, false);
		// Locks the host Activity to portrait whenever this view is created.
		this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		bindViews(view);
		// All four buttons share this fragment's onClick, which switches on the view id.
		editViewerButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		deleteAccountButton.setOnClickListener(this);
		homeSettingsButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Each is created once per instance, and onDestroy clears them.
		if (fragmentManager == null) {
			fragmentManager = getActivity().getSupportFragmentManager();
		}
		if (this.typefaces == null) {
			this.typefaces = new FontProvider(this.getActivity());
		}
	}

	@Override
	public void onResume() {
		// Drops references to fragments and dialogs from earlier visits; the next click creates
		// fresh ones.
		authFragment = null;
		editViewerFragment = null;
		changePasswordDialog = null;
		deleteAccountDialog = null;
		super.onResume();
	}

	//onClick
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editViewer:
			// Replaces the content of fragment_container and records the change on the back stack,
			// so Back returns to this screen.
			fragmentTransaction = fragmentManager.beginTransaction();
			editViewerFragment = new EditViewerFragment();
			fragmentTransaction.replace(R.id.fragment_container, editViewerFragment,"EditViewer");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case R.id.changePassword:
			// A new dialog is built on every press. The OK listener receives the three EditTexts
			// and reads them only when tapped.
			changePasswordDialog = new Dialog(getActivity());
			changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			changePasswordDialog.setContentView(R.layout.change_password_dialog);
			// Touches outside the dialog do not close it, so it closes only through the cancel
			// listener or a passing OK.
			changePasswordDialog.setCanceledOnTouchOutside(false);

			TextView changePasswordTitle = (TextView)changePasswordDialog.findViewById(R.id.title);
			changePasswordTitle.setTypeface(this.typefaces.getHeadingTypeface());
			final EditText currentPassword= (EditText) changePasswordDialog.findViewById(R.id.currentPassword);
			currentPassword.setTypeface(this.typefaces.getBodyTypeface());

			final EditText newPassword= (EditText) changePasswordDialog.findViewById(R.id.newPassword);
			newPassword.setTypeface(this.typefaces.getBodyTypeface());

			final EditText confirmPassword= (EditText) changePasswordDialog.findViewById(R.id.confirmPassword);
			confirmPassword.setTypeface(this.typefaces.getBodyTypeface());

			Button ok = (Button) changePasswordDialog.findViewById(R.id.ok);
			ok.setTypeface(this.typefaces.getHeadingTypeface());
			ok.setOnClickListener(new ChangePasswordListener(this, currentPassword, newPassword, confirmPassword));

			Button cancel= (Button) changePasswordDialog.findViewById(R.id.cancel);
			cancel.setTypeface(this.typefaces.getHeadingTypeface());
			cancel.setOnClickListener(new ChangePasswordCancelListener(this));

			// The transparent window background leaves only the inflated layout's own drawing
			// visible.
			changePasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			changePasswordDialog.show();
			break;

		case R.id.deleteAccount:
			deleteAccountDialog = new Dialog(getActivity());
			deleteAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deleteAccountDialog.setContentView(R.layout.dialog_for_delete_account);
			deleteAccountDialog.setCanceledOnTouchOutside(false);

			TextView title = (TextView)deleteAccountDialog.findViewById(R.id.title);
			title.setTypeface(this.typefaces.getHeadingTypeface());

			TextView message = (TextView)deleteAccountDialog.findViewById(R.id.message);
			message.setTypeface(this.typefaces.getBodyTypeface());
			message.setText("Do you want to delete your account ? \n" +
					"If yes enter your password");

			final EditText password = (EditText) deleteAccountDialog.findViewById(R.id.typePassword);
			password.setTypeface(this.typefaces.getBodyTypeface());


			Button yes = (Button) deleteAccountDialog.findViewById(R.id.ok);
			yes.setTypeface(this.typefaces.getHeadingTypeface());
			// The typed password is checked against the session before any request is sent.
			yes.setOnClickListener(new DeleteAccountListener(this, password));

			Button no = (Button) deleteAccountDialog.findViewById(R.id.cancel);
			no.setTypeface(this.typefaces.getHeadingTypeface());
			no.setOnClickListener(new DeleteAccountCancelListener(this));

			deleteAccountDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			deleteAccountDialog.show();
			break;

		case R.id.homeSettingScreen:

			// popBackStack only queues a pop, so the count read on each pass does not shrink
			// during the loop. With 3 entries the loop queues 3 pops and returns to the bottom of
			// the stack.
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				fragmentManager.popBackStack();

			}
			break;

		default:
			break;
		}


	}


	@Override
	public void onDestroy() {
		// Releases views, dialogs, fonts and the manager; onCreate builds the manager and fonts
		// again for a new instance.
		authFragment = null;
		editViewerFragment = null;
		editViewerButton = null;
		changePasswordButton = null;
		deleteAccountButton = null;
		homeSettingsButton = null;
		changePasswordDialog = null;
		deleteAccountDialog = null;
		typefaces = null;
		fragmentManager = null;
		super.onDestroy();
	}

}
