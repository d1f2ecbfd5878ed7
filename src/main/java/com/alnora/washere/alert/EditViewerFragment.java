/*
 * Shows a portrait list of entries taken from StartActivity.notificationMap and friendMap, with a
 * search field offering autocomplete suggestions. The list and both adapters are static: they are
 * created when null in onCreate and partly cleared in onDestroy. The list is refilled each time
 * the view is created or onDataLoaded runs. Text changes go to SearchTasks, focus changes to
 * FocusChangeListener and row taps to ItemClickListener, each given this fragment. The home button
 * pops the back stack and a tap on the background layout hides the keyboard.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.adapter.ContactListAdapter;
import com.alnora.washere.adapter.FriendAutocompleteAdapter;
import com.alnora.washere.customAutoCompleteText.CustomAutoCompleteView;
import com.alnora.washere.font.FontProvider;
import com.alnora.washere.listener.FriendListListener;
import com.washere.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpClient;

public class EditViewerFragment extends Fragment implements OnClickListener, FriendListListener {

	private RelativeLayout fullLayout;
	private static ListView viewerListView;
	CustomAutoCompleteView searchField;
	private TextView privateViewHeading;
	private TextView wasHereHeading;
	private ImageButton homeButton;
	public static Handler refreshHandler;

	/**
	 * Static so the listeners and tasks built with this fragment share one list and adapter pair
	 * that outlives a single view.
	 */
	static List viewers;
	static ArrayAdapter suggestionAdapter;
	static ContactListAdapter viewerAdapter;
	/**
	 * suggestions belongs to each instance, but the static suggestionAdapter is built only when
	 * null, so it keeps the list and queryText of the instance that created it.
	 */
	ArrayList suggestions;
	HttpClient httpClient = null;

	InputStream responseStream = null;
	StringBuilder responseBuilder = null;

	String responseText = null;
	String queryText = null;

	public static AtomicInteger instanceCount = new AtomicInteger();
	public static int filterCount = 0;
	private FragmentManager backStack;
	private FontProvider fontProvider;

	public static AtomicInteger getInstanceCount() {
		return instanceCount;
	}

	// This method cancels notification
	private void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		if (ns != null) {
			NotificationManager notifyMgr = (NotificationManager) getActivity().getSystemService(ns);
			notifyMgr.cancel(1);
		}
	}

	// This method applies typefaces here
	private void applyTypefaces() {
		searchField.setTypeface(fontProvider.getHeadingTypeface());
		wasHereHeading.setTypeface(fontProvider.getHeadingTypeface());
		privateViewHeading.setTypeface(fontProvider.getHeadingTypeface());
	}

	// This method bind views here
	private void bindViews(View v) {

		viewerListView = (ListView) v.findViewById(R.id.viewerList);
		searchField = (CustomAutoCompleteView) v.findViewById(R.id.searchHeadingEditViewer);
		homeButton = (ImageButton) v.findViewById(R.id.homeEditViewerScreen);
		wasHereHeading = (TextView) v.findViewById(R.id.wasHereHeadingEditViewer);
		privateViewHeading = (TextView) v.findViewById(R.id.privateViewEditViewer);

		fullLayout = (RelativeLayout) v.findViewById(R.id.fullLayoutForEditViewerListScreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_viewer_list_screen, container, false);

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Raised per view creation and lowered in onDestroy; read elsewhere through
		// getInstanceCount.
		instanceCount.getAndIncrement();

		bindViews(v);

		applyTypefaces();

		
		// Clears notification id 1 as the screen appears; onDestroy clears it again.
		cancelNotification();

		homeButton.setOnClickListener(this);

		searchField.setOnClickListener(this);

		fullLayout.setOnClickListener(this);

		
		viewerListView.setOnItemClickListener(new ItemClickListener(this));

		
		// viewerAdapter and suggestionAdapter come from onCreate, which runs before onCreateView.
		viewerListView.setAdapter(viewerAdapter);

		searchField.setAdapter(suggestionAdapter);

		searchField.setDropDownBackgroundDrawable(getResources().getDrawable(
				R.drawable.rectangle_test));

		// Places the suggestion drop-down 10 pixels below the field.
		searchField.setDropDownVerticalOffset(10);

		searchField.setOnFocusChangeListener(new FocusChangeListener(this));

		searchField.addTextChangedListener(new SearchTasks(this));

		
		// notificationMap values come first, then friendMap values; an object held in both maps is
		// listed twice.
		viewers.clear();
		viewers.addAll(StartActivity.notificationMap.values());
		viewers.addAll(StartActivity.friendMap.values());

		
		viewerAdapter.notifyDataSetChanged();

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (fontProvider == null)
			fontProvider = new FontProvider(getActivity());

		if (backStack == null)
			backStack = getActivity().getSupportFragmentManager();

		
		// These null checks rebuild whatever onDestroy cleared, while statics that survive are
		// reused as is.
		if (viewers == null)
			viewers = new ArrayList();
		
		if (viewerAdapter == null)
			viewerAdapter = new ContactListAdapter(getActivity(),
					viewers);

		
		if (suggestions == null)
			suggestions = new ArrayList();

		
		if (suggestionAdapter == null)
			suggestionAdapter = new FriendAutocompleteAdapter(getActivity(), R.layout.list_view_row_item,
					suggestions, queryText);

		// ---For Refresh Handler
		refreshHandler = new RefreshHandler(this, Looper.getMainLooper());
	}

	// Refreshes the viewer list

	@Override
	public void onDataLoaded(boolean loaded) {
		try {
									
			// Clearing an empty list changes nothing, so the size check only skips a no-op; null
			// viewers after onDestroy ends in the logged catch.
			if(viewers.size()>0)
			viewers.clear();
			viewers.addAll(StartActivity.notificationMap.values());
			viewers.addAll(StartActivity.friendMap.values());
			
			viewerAdapter.notifyDataSetChanged();
		} catch (NullPointerException ne) {
						ne.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen starts with an empty search field.
		searchField.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fullLayoutForEditViewerListScreen:
			// Tapping the background layout hides the soft keyboard.
			StartActivity.hideKeyboard(getActivity());
			break;

		case R.id.homeEditViewerScreen:
			// popBackStack queues each pop, so the count read in the loop stays fixed and every
			// entry present at the start is popped.
			for (int i = 0; i < backStack.getBackStackEntryCount(); i++)
				backStack.popBackStack();
			break;
		}
	}

	@Override
	public void onDestroy() {
		cancelNotification();
		instanceCount.getAndDecrement();
		// Statics set to null here are rebuilt by the null checks in the next onCreate.
		viewerListView = null;
		refreshHandler = null;
		viewers = null;
		httpClient = null;
		queryText = null;
		suggestions = null;
		fontProvider = null;
		viewers = null;
		viewerAdapter = null;
		super.onDestroy();
	}
}
