/*
 * Tag screen with three actions: pick an image from another app to start a new tag, open the
 * album, or return to the root of the back stack. Picking opens a system chooser through
 * startActivityForResult. The chosen image's URI comes back in onActivityResult, which passes it
 * to a new NewTagFragment through a reused Bundle. onCreate creates that Bundle and the fragment
 * manager, and both must exist before a result arrives.
 */
package com.alnora.washere.alert;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.washere.R;

public class TagFragment extends Fragment implements View.OnClickListener{

	/**
	 * Bound in onCreateView, and every one is routed to this fragment's onClick.
	 */
	private ImageButton newTagButton, albumButton, homeTagButton;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private AlbumFragment albumFragment;
	private AlertManager alertManager;
	private NewTagFragment newTagFragment;
	/**
	 * One Bundle reused for every pick, created in onCreate and cleared in onDestroy.
	 */
	private Bundle fragmentArgs;
	private Intent pickIntent;
	/**
	 * Code 1 marks the chooser launch so onActivityResult can ignore results from other requests.
	 */
	private int pickRequestCode = 1;

	public TagFragment() {
		// This constructor and several lifecycle callbacks print banner lines to standard output
		// to trace the screen's lifecycle.
		System.out.println("*************************");
		System.out.println("TAG SCREEN Constructor TAG SCREEN");
		System.out.println("*************************");
	}

	private void bindViews(View view) {
		newTagButton = (ImageButton) view.findViewById(R.id.newTag);
		albumButton = (ImageButton) view.findViewById(R.id.album);
		homeTagButton = (ImageButton) view.findViewById(R.id.homeTagScreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tag_screen_layout, container, false);
		this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		bindViews(view);
		newTagButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		homeTagButton.setOnClickListener(this);
		System.out.println("*************************");
		System.out.println("onCreateView TAG SCREEN");
		System.out.println("*************************");
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Nested checks: the request code must match, the result must be OK, and the Intent must
		// carry a data URI. A cancelled pick or missing data does nothing.
		if (requestCode == pickRequestCode) {
			if(resultCode == Activity.RESULT_OK) {
				if (data != null) {
					if (data.getData() != null) {
						Uri uri = data.getData();
						// Clearing matters because the Bundle is reused, and keys from an earlier
						// pick would otherwise carry over.
						this.fragmentArgs.clear();
						this.fragmentArgs.putString("URI", uri.toString());
						// Passed to NewTagFragment together with the URI string, which comes from
						// uri.toString().
						this.fragmentArgs.putString("whereFrom", "fromApp");
						newTagFragment = new NewTagFragment();
						newTagFragment.setArguments(this.fragmentArgs);
						fragmentTransaction = fragmentManager.beginTransaction();
						// Added under the tag "Alerts" and pushed on the back stack, so Back
						// returns to this screen.
						fragmentTransaction.replace(R.id.fragment_container, newTagFragment, "Alerts");
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("*************************");
		System.out.println("onAttach TAG SCREEN");
		System.out.println("*************************");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		System.out.println("*************************");
		System.out.println("onCreate TAG SCREEN");
		System.out.println("*************************");
		// Creates the Bundle and manager only if missing; onDestroy sets both to null.
		if (this.fragmentArgs == null) {
			this.fragmentArgs = new Bundle();
		}
		if (fragmentManager == null) {
			fragmentManager = getActivity().getSupportFragmentManager();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Forgets fragments and the Intent from earlier visits; each click creates new ones.
		albumFragment = null;
		newTagFragment = null;
		pickIntent = null;
	}

	//onClick
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newTag:  
			pickIntent = new Intent();
			pickIntent.setType("image/*");
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Started from the fragment instead of the Activity, so the result is delivered to
			// this fragment's onActivityResult with the same request code.
			startActivityForResult(Intent.createChooser(pickIntent,"Select Picture"), pickRequestCode);
			break;

		case R.id.album:
			fragmentTransaction = fragmentManager.beginTransaction();
			albumFragment = new AlbumFragment();
			// Replaces the container content with a new AlbumFragment and records it on the back
			// stack.
			fragmentTransaction.replace(R.id.fragment_container, albumFragment,"album");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case R.id.homeTagScreen:

			// Each pass only queues a pop, so the count stays fixed during the loop. For example,
			// 2 entries queue 2 pops and the stack ends empty.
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
		System.out.println("*************************");
		System.out.println("onDestroy TAG SCREEN");
		System.out.println("*************************");
		// Releases references; a new instance sets up the Bundle and manager again in onCreate.
		fragmentManager = null;
		albumFragment = null;
		alertManager = null;
		newTagFragment = null;
		fragmentArgs = null;
		pickIntent= null;
		super.onDestroy();
	}

}
