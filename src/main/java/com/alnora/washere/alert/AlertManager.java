/*
 * Runs the home screen as a fragment: it shows five image buttons, swaps the fragment container to
 * the chosen screen on each tap, and handles log-off. onCreate builds the blinking animation and
 * starts three background tasks, each handed a listener fragment and the activity, and the count
 * task calls back into onDataLoaded. Both onDataLoaded and onResume read the stored alertStatus
 * preference and blink the alerts button while it is non-zero. Log-off wipes the shared
 * preferences and the cache directory and then restarts StartActivity.
 */
package com.alnora.washere.alert;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.googleCloudMessaging.PlayServicesHelper;
import com.alnora.washere.listener.AlertListener;
import org.apache.commons.io.FileUtils;
import com.washere.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;

public class AlertManager extends Fragment implements OnClickListener,AlertListener {

	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private TagFragment tagFragment;
	private ViewerFragment viewerFragment;
	private ImageButton viewButton;
	private ImageButton tagButton;
	private ImageButton alertsButton;
	private ImageButton logOffButton;
	private ImageButton settingsButton;
	private AlertsFragment alertsFragment;
	private SettingsFragment settingFragment;
	private Animation animation;
	private int alertStatus;
	private PlayServicesHelper googleCloudMessaging;

	HttpClient httpClient = null;
	InputStream responseStream = null;
	StringBuilder responseBuilder = null;
	String responseText = null;


	/**
	 * Alpha goes from 1 to 0 in 200 ms, reversed and repeated without end, so the button fades out
	 * and back in once every 400 ms until clearAnimation is called on it.
	 */
	private Animation createBlinkAnimation() {
		Animation blinkingAnimation = new AlphaAnimation(1, 0); // Change alpha
																// from
																// fully
																// visible
																// to
																// invisible
		blinkingAnimation.setDuration(200);
		blinkingAnimation.setInterpolator(new LinearInterpolator()); // do
																		// not
																		// alter
																		// animation
																		// rate
		blinkingAnimation.setRepeatCount(Animation.INFINITE); // Repeat
																// animation
																// infinitely
		blinkingAnimation.setRepeatMode(Animation.REVERSE); // Reverse
															// animation
															// at the end
															// so the
															// button
															// will
															// fade
															// back in
		return blinkingAnimation;
	}
	/**
	 * Must run before any listener is set or any animation is started on the buttons, since these
	 * fields stay null until found in the inflated home layout.
	 */
	private void bindViews(View view)
	{
		viewButton = (ImageButton) view
				.findViewById(R.id.imBtnView);
		tagButton = (ImageButton) view
				.findViewById(R.id.imBtnTag);
		alertsButton = (ImageButton) view
				.findViewById(R.id.imBtnAlerts);
		settingsButton = (ImageButton) view
				.findViewById(R.id.imBtnSettings);
		logOffButton = (ImageButton) view
				.findViewById(R.id.logOff);

	}


	public Animation getAnimation()
	{
		return animation;
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		
		System.out.println("*************************");
		System.out.println("onCreateView");
		System.out.println("*************************");
		View homeView = inflater.inflate(
				R.layout.home_fragment_layout, container,
				false);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		bindViews(homeView);

		/**
		 * Home Screen click listeners
		 */
		viewButton.setOnClickListener(this);
		alertsButton.setOnClickListener(this);

		tagButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		logOffButton.setOnClickListener(this);
		return homeView;
	}
	public void setAnimation(Animation animation)
	{
		this.animation = animation;
	}


			
	    
	    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// onCreate runs before onCreateView, so the helper, the animation and the fragment manager
		// are ready before any button can be tapped.
		googleCloudMessaging=new PlayServicesHelper(getActivity());
		setAnimation(createBlinkAnimation());
		// The fragment manager is taken once from the host activity and reused for every
		// transaction in onClick.
		if (fragmentManager == null)
		{
			fragmentManager = getActivity().getSupportFragmentManager();
		}
		
		// Each task gets a fresh listener fragment and the activity and is started with the single
		// argument 1; of the three, only HomeCountTask overrides a callback that returns to this
		// fragment.
		HomeDataTask friendList=new HomeDataTask(this, new EditViewerFragment(), getActivity());
		friendList.execute(new Integer[] { Integer.valueOf(1) });
		
		HomeNotificationTask tagRetriever = new HomeNotificationTask(this
				, new AlbumFragment(), getActivity());
		tagRetriever.execute(new Integer[] { Integer.valueOf(1) });
		
		// This instance serves as the count task's listener; onResume clears the field and onClick
		// builds a new one for navigation.
		alertsFragment = new AlertsFragment();
		HomeCountTask alertCount=new HomeCountTask(this, alertsFragment, getActivity());
		alertCount.execute(new Integer[] { Integer.valueOf(1) });
	}
	

	/**
	 * Called from HomeCountTask.refreshHome; the loaded flag is ignored and the stored alertStatus
	 * decides. A callback arriving while alertsButton is null, such as before onCreateView has
	 * bound it or after onDestroy cleared it, lands in the empty NullPointerException catch.
	 */
	@Override
	public void onDataLoaded(boolean loaded)
	{
		try
		{
			// Any non-zero value, for example 3, starts the blink; 0 or a missing key stops it.
			if (StartActivity.preferences.getInt(
					"alertStatus", 0) != 0)
				alertsButton.startAnimation(getAnimation());
			else
				alertsButton.clearAnimation();
		}
		catch (NullPointerException e)
		{
		}

	}
	

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Drops the references to the screens opened last; each tap in onClick builds a new
		// instance anyway.
		viewerFragment = null;
		tagFragment = null;
		alertsFragment = null;
		settingFragment = null;
		
		// The same rule as onDataLoaded, applied again each time the home screen returns to the
		// foreground, such as after popping back from the alerts screen.
		alertStatus = StartActivity.preferences.getInt(
				"alertStatus", 0);
		if (alertStatus != 0)
			alertsButton.startAnimation(getAnimation());
		else
			alertsButton.clearAnimation();

	}


	@Override
	public void onClick(View v)
	{
		// Each navigation case replaces whatever fills fragment_container with a new fragment
		// under its own tag and adds the transaction to the back stack, so Back returns to this
		// home screen.
		switch (v.getId())
		{
		case R.id.imBtnTag:
			fragmentTransaction = fragmentManager.beginTransaction();
			tagFragment=new TagFragment();
			fragmentTransaction.replace(
					R.id.fragment_container,
					tagFragment, "Tag");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.imBtnView:
			fragmentTransaction = fragmentManager.beginTransaction();
			viewerFragment=new ViewerFragment();
			fragmentTransaction.replace(
					R.id.fragment_container,
					viewerFragment, "Viewer");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.imBtnAlerts:
			// Stops the blink at once on tap; onResume starts it again on return if alertStatus is
			// still non-zero.
			v.clearAnimation();
			fragmentTransaction = fragmentManager.beginTransaction();
			alertsFragment=new AlertsFragment();
			fragmentTransaction.replace(
					R.id.fragment_container,
					alertsFragment, "Alerts");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.imBtnSettings:
			fragmentTransaction = fragmentManager.beginTransaction();
			settingFragment=new SettingsFragment();
			fragmentTransaction.replace(
					R.id.fragment_container,
					settingFragment, "Setting");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
			
		case R.id.logOff :
			
			// Log-off clears every key in this preferences file, then removes the cache directory;
			// a failed delete is only printed and the restart still happens.
			SharedPreferences preferences = getActivity().getSharedPreferences("wasHere_sharedPreferences", Context.MODE_PRIVATE);
			preferences.edit().clear().commit();
			try
			{
				FileUtils.deleteDirectory(getActivity().getCacheDir());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{

			}
			Intent restartIntent=new Intent(getActivity(),StartActivity.class);
			// If StartActivity is already in the task, CLEAR_TOP closes the activities above it
			// instead of stacking a new copy on top.
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(restartIntent);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Releases the helper, button and animation references when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		googleCloudMessaging=null;
		viewButton = null;
		tagButton = null;
		alertsButton = null;
		settingsButton = null;
		logOffButton=null;
		animation = null;
		viewButton = null;
		tagButton = null;
		alertsButton = null;
		settingsButton = null;
		logOffButton=null;
			
		super.onDestroy();
	}
	
}
