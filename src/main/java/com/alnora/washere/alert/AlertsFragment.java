/*
 * Shows the alert list screen in portrait, with a ListView bound to a static AlertsAdapter over a
 * static alerts list filled from StartActivity.alertMap. The statics are created once in onCreate,
 * refilled there, in onDataLoaded and through refreshHandler, and set to null in onDestroy. The
 * click listener, the read task and the refresh handler reach the current data through these
 * statics. Row taps go to AlertItemClickListener and the home button pops the back stack.
 */
package com.alnora.washere.alert;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.adapter.AlertsAdapter;
import com.alnora.washere.font.FontProvider;
import com.alnora.washere.listener.AlertListener;
import com.washere.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AlertsFragment extends Fragment implements OnClickListener, AlertListener {

	private static ListView alertListView;
	private TextView dateHeading;
	private TextView wasHeading;
	private TextView hereHeading;
	private TextView userHeading;
	private TextView alertHeading;
	private TextView locationHeading;
	private ImageButton homeButton;
	/**
	 * Scratch fields written by ReadAlertTask during its fetch and read back in its result step;
	 * read tasks running together share them.
	 */
	InputStream responseStream = null;
	StringBuilder responseBuilder = null;
	String resultText;
	public static Handler refreshHandler;
	private FontProvider fontProvider;
	private FragmentManager backStack;

	/**
	 * Static so the tasks and handler in this package can reach them without a view; only onCreate
	 * creates them and onDestroy clears them.
	 */
	static AlertsAdapter alertAdapter;
	static ArrayList alerts;
	/**
	 * Raised in each onCreateView and lowered in each onDestroy; exposed through getInstanceCount.
	 */
	public static AtomicInteger instanceCount = new AtomicInteger();

	public static AtomicInteger getInstanceCount() {
		return instanceCount;
	}

	// This method cancels notification
	private void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		if (ns != null) {
			NotificationManager notifyMgr = (NotificationManager) getActivity().getSystemService(ns);
			// Clears the notification posted with id 1.
			notifyMgr.cancel(1);
		}
	}

	// This method applies typefaces here
	private void applyTypefaces() {
		wasHeading.setTypeface(fontProvider.getBodyTypeface());
		hereHeading.setTypeface(fontProvider.getHeadingTypeface());
		alertHeading.setTypeface(fontProvider.getHeadingTypeface());
		dateHeading.setTypeface(fontProvider.getBodyTypeface());
		userHeading.setTypeface(fontProvider.getBodyTypeface());
		locationHeading.setTypeface(fontProvider.getBodyTypeface());
	}

	// This method bind views here
	private void bindViews(View v) {

		wasHeading = (TextView) v.findViewById(R.id.wasHeadingAlertScreen);
		hereHeading = (TextView) v.findViewById(R.id.hereHeadingAlertScreen);
		alertHeading = (TextView) v.findViewById(R.id.alertHeadingAlertScreen);
		dateHeading = (TextView) v.findViewById(R.id.dateHeadingAlertScreen);
		userHeading = (TextView) v.findViewById(R.id.userHeadingAlertScreen);
		locationHeading = (TextView) v.findViewById(R.id.locationHeadingAlertScreen);

		alertListView = (ListView) v.findViewById(R.id.listViewAlertScreen);

		homeButton = (ImageButton) v.findViewById(R.id.homeAlertsScreen);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alerts_screen, container, false);

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		bindViews(v);

		applyTypefaces();

		homeButton.setOnClickListener(this);

		instanceCount.getAndIncrement();

		// alertAdapter exists here because onCreate, which builds it, runs before onCreateView.
		alertListView.setAdapter(alertAdapter);
		
		alertListView.setOnItemClickListener(new AlertItemClickListener(this));

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (fontProvider == null)
			fontProvider = new FontProvider(getActivity());

		if (backStack == null)
			backStack = getActivity().getSupportFragmentManager();

		if (alerts == null)
			alerts = new ArrayList();

		if (alertAdapter == null)
			alertAdapter = new AlertsAdapter(getActivity(), alerts);

		// Refilled even when the list already existed, so it mirrors alertMap's current values in
		// the map's iteration order.
		alerts.clear();
		alerts.addAll(StartActivity.alertMap.values());

		alertAdapter.notifyDataSetChanged();

		// Replaced on each onCreate; any message posted to it refreshes the list on the main
		// thread.
		refreshHandler = new AlertRefreshHandler(this, Looper.getMainLooper());

	}

	// Refreshes the alert list
	@Override
	public void onDataLoaded(boolean loaded) {
		// The loaded flag is not consulted; the list is rebuilt either way, and after onDestroy
		// the null statics end in the logged catch.
		try {
			alerts.clear();
			alerts.addAll(StartActivity.alertMap.values());
			alertAdapter.notifyDataSetChanged();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeAlertsScreen:
			// popBackStack only queues the pop, so the count does not drop during the loop and one
			// pop is queued per entry present at the start.
			for (int i = 0; i < backStack.getBackStackEntryCount(); i++)
				backStack.popBackStack();
			break;
		}
	}

	@Override
	public void onDestroy() {
		cancelNotification();
		instanceCount.getAndDecrement();
		// Once these are null, the refresh handler and onDataLoaded catch the resulting
		// NullPointerException instead of updating.
		alertListView = null;
		alertAdapter = null;
		alerts = null;
		refreshHandler = null;

		fontProvider = null;

		wasHeading = null;
		hereHeading = null;
		alertHeading = null;
		dateHeading = null;
		userHeading = null;
		locationHeading = null;
		alertListView = null;
		homeButton = null;
		super.onDestroy();
	}

}
