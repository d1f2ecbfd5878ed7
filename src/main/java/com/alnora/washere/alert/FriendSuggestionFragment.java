/*
 * Shows paged friend search results in a list with previous and next buttons and a page label.
 * onCreate builds the suggestions list and its FriendAutocompleteAdapter, passing along the
 * USER_INPUT argument. It also derives the page count from EditViewerFragment.filterCount, which
 * the user search writes. onCreateView binds the views, attaches the adapter and starts a
 * FirstPageTask. Each button tap moves currentPage, updates the label and button states, and
 * starts a PreviousPageTask or NextPageTask, held in currentTask. The networking and paging fields
 * are package-visible for those tasks.
 */
package com.alnora.washere.alert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.adapter.FriendAutocompleteAdapter;
import com.alnora.washere.font.FontProvider;
import com.washere.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;

public class FriendSuggestionFragment extends Fragment implements View.OnClickListener{
	
	private FontProvider fontProvider;
	private Bundle arguments;
	TextView pageLabel;
	private TextView headingView;
	private ImageButton previousButton;
	private ImageButton nextButton;
	ListView suggestionList;
	//networking
	HttpClient httpClient = null;
	InputStream responseStream = null;
	StringBuilder responseBuilder = null;
	String searchInput = null;
	String userInput = null;
	ArrayAdapter suggestionAdapter;
	ArrayList suggestions;
	/**
	 * One-based page number shown in the label as currentPage/totalPages; it starts at 2.
	 */
	int currentPage = 2;
	int totalCount = 0;
	int totalPages = 0;
	SuggestionPageTask currentTask;
	
	private void applyTypefaces(){
		pageLabel.setTypeface(fontProvider.getHeadingTypeface());
		headingView.setTypeface(fontProvider.getHeadingTypeface());
	}
	
	private void bindViews(View v){
		pageLabel = (TextView) v.findViewById(R.id.whichPageLoaded);
		headingView = (TextView) v.findViewById(R.id.headingSuggestionScreen);
		suggestionList = (ListView) v.findViewById(R.id.suggestedFriend);
		previousButton = (ImageButton) v.findViewById(R.id.previousButton);
		nextButton= (ImageButton) v.findViewById(R.id.nextButton);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friend_suggestion, container, false);
		bindViews(view);
		applyTypefaces();
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		suggestionList.setAdapter(suggestionAdapter);
		// The first page task starts as soon as the view exists, so onCreate must already have set
		// up the list and adapter.
		currentTask = new FirstPageTask(this);
		currentTask.execute(new Void[0]);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(fontProvider == null){
			fontProvider = new FontProvider(getActivity());
		}
		if(suggestions == null){
			suggestions =  new ArrayList();
		}
		arguments = getArguments();
		if(arguments != null && arguments.containsKey("USER_INPUT")){
			userInput = arguments.getString("USER_INPUT");
		}
		if(suggestionAdapter==null){
			suggestionAdapter = new FriendAutocompleteAdapter(getActivity(), R.layout.list_view_row_item, suggestions, userInput);
		}
		totalCount = EditViewerFragment.filterCount;
		// Ceiling division by a page size of 50: 120 matches give 2 full pages plus a remainder of
		// 20, so 3 pages; 0 matches give 0 pages.
		totalPages = totalCount / 50;
		if(totalCount % 50 > 0){
			totalPages++;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StartActivity.hideKeyboard(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.previousButton:
				// Previous stops at page 1 by disabling its button there, and stepping back always
				// makes next usable again. The label is set before the task starts; leaving page 3
				// of 3 shows 2/3.
				currentPage--;
				nextButton.setEnabled(true);
				if(currentPage==1){
					previousButton.setEnabled(false);
				}
				pageLabel.setText(currentPage +"/"+ totalPages);
				currentTask = new PreviousPageTask(this);
				currentTask.execute(new Void[0]);
				if(currentPage == 1){
					previousButton.setEnabled(false);
				}
				break;
				case R.id.nextButton:
					// Stepping forward re-enables previous, and next is disabled on reaching
					// totalPages, for example moving from page 2 to page 3 of 3.
					currentPage++;
					previousButton.setEnabled(true);
					pageLabel.setText(currentPage +"/"+ totalPages);
					currentTask = new NextPageTask(this);
					currentTask.execute(new Void[0]);
					if(currentPage == totalPages){
						nextButton.setEnabled(false);
					}
					break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		fontProvider = null;
		pageLabel = null;
		headingView = null;
		suggestionList = null;
		previousButton = null;
		nextButton = null;
		super.onDestroy();
	}
	

}
