/*
 * Viewer screen whose public and private buttons both open the Demo activity, differing only in
 * the integer "flag" extra (0 or 1). A third button pops the back stack to its root. onCreate
 * obtains the fragment manager that the home button needs.
 */
package com.alnora.washere.alert;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alnora.washere.activity.Demo;
import com.washere.R;

public class ViewerFragment extends Fragment implements View.OnClickListener{

	
	private ImageButton publicButton, privateButton, homeViewButton;
	private FragmentManager fragmentManager;

	private com.google.android.gms.ads.AdView adView;
	private LinearLayout adContainer;
	/**
	 * Rebuilt on each button press and cleared in onResume and onDestroy.
	 */
	private Intent demoIntent;
	
	private void bindViews(View view) {
		publicButton =  (ImageButton) view.findViewById(R.id.publicButton);
		privateButton = (ImageButton) view.findViewById(R.id.privateButton);
		homeViewButton = (ImageButton) view.findViewById(R.id.homeViewScreen);
		// adContainer is found here, but nothing shown places a view into it.
		adContainer = (LinearLayout)view.findViewById(R.id.layoutForAdmob);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewer_fragment_layout, container, false);
		// Locks the host Activity to portrait when the view is created.
		this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		bindViews(view);
		publicButton.setOnClickListener(this);
		privateButton.setOnClickListener(this);
		homeViewButton.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Fetched once per instance, before onClick can use it.
		if (fragmentManager == null) {
			fragmentManager = getActivity().getSupportFragmentManager();
		}

	}
	
	@Override
	public void onResume() {
		demoIntent = null;
		super.onResume();
		
		
	}
	//onClick
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publicButton:
			demoIntent = new Intent(ViewerFragment.this.getActivity(), Demo.class);
			// Public passes flag 0 and private passes flag 1. Nothing else in the two Intents
			// differs.
			demoIntent.putExtra("flag", 0);
			startActivity(demoIntent);
						
			break;

		case R.id.privateButton:
			demoIntent = new Intent(ViewerFragment.this.getActivity(), Demo.class);
			demoIntent.putExtra("flag", 1);
			startActivity(demoIntent);
			
			break;

		case R.id.homeViewScreen:
			// The pops are queued rather than run, so the loop queues one pop per entry present
			// when it starts. For example, 4 entries queue 4 pops.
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
		
		// Drops view and Intent references before the fragment is destroyed.
		adView = null;
		adContainer = null;
		publicButton = null;
		privateButton = null;
		homeViewButton = null;
		demoIntent = null;
		super.onDestroy();
	}

	
}
