/*
 * Handles taps on a friend row's action button. It matches the row's icon against known drawables
 * and starts the matching server task. For the arrow icon it opens the friend suggestion fragment
 * instead.
 */
package com.alnora.washere.adapter;

import android.view.View;

import com.washere.R;

import org.json.JSONException;

class FriendActionClickListener implements View.OnClickListener {
	private final int position;
	final FriendAutocompleteAdapter adapter;
	
	FriendActionClickListener(FriendAutocompleteAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Writes the row's userId into the shared adapter field before dispatch; if the JSON
			// lacks it, whatever value lastUserId last held is sent.
			adapter.lastUserId = adapter.items.get(position).getJson().getInt("userId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Icons are matched by drawable constant state, in the order add, request_received,
		// delete, okey, right_arrow. Each task receives (position, userId). An icon matching none
		// of them does nothing.
		if (adapter.activity.getResources().getDrawable(adapter.items.get(position).getIconResId()).getConstantState().equals(adapter.activity.getResources().getDrawable(R.drawable.add).getConstantState())) {
			new AddFriendAction(this, adapter).execute(position, adapter.lastUserId);
		} else if(adapter.activity.getResources().getDrawable(adapter.items.get(position).getIconResId()).getConstantState().equals(adapter.activity.getResources().getDrawable(R.drawable.request_received).getConstantState())){
			new AcceptRequestAction(this, adapter).execute(position, adapter.lastUserId);
		} else if(adapter.activity.getResources().getDrawable(adapter.items.get(position).getIconResId()).getConstantState().equals(adapter.activity.getResources().getDrawable(R.drawable.delete).getConstantState())){
			new DeleteFriendAction(this, adapter).execute(position, adapter.lastUserId);
		} else if(adapter.activity.getResources().getDrawable(adapter.items.get(position).getIconResId()).getConstantState().equals(adapter.activity.getResources().getDrawable(R.drawable.okey).getConstantState())){
			new ConfirmFriendAction(this, adapter).execute(position, adapter.lastUserId);
		} else if(adapter.activity.getResources().getDrawable(adapter.items.get(position).getIconResId()).getConstantState().equals(adapter.activity.getResources().getDrawable(R.drawable.right_arrow).getConstantState())){
			// Reuses the adapter's single bundle and fragment and passes the current search text
			// as USER_INPUT. The transaction is added to the back stack so Back returns to this
			// list.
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
