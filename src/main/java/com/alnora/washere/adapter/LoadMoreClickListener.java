/*
 * Opens the friend suggestion fragment, passing the current search input, when the tapped row's
 * email text is the "load more..." marker.
 */
package com.alnora.washere.adapter;

import android.view.View;

import com.washere.R;

import org.json.JSONException;

class LoadMoreClickListener implements View.OnClickListener {
	private final int position;
	final FriendAutocompleteAdapter adapter;
	
	LoadMoreClickListener(FriendAutocompleteAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		String email = "";
		try {
			email = adapter.items.get(position).getJson().getString("email");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The match ignores case; if the email cannot be read it stays empty and the tap does
		// nothing.
		if(email.equalsIgnoreCase("load more...")){
			adapter.args.clear();
			adapter.args.putString("USER_INPUT", adapter.searchInput);
			adapter.transaction = adapter.fragmentManager.beginTransaction();
			adapter.suggestionFragment.setArguments(adapter.args);
			adapter.transaction.replace(R.id.fragment_container, adapter.suggestionFragment, "FriendSuggestion");
			adapter.transaction.addToBackStack(null);
			adapter.transaction.commit();
		}
	}
}
