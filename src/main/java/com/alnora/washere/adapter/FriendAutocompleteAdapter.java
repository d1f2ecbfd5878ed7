/*
 * Backs a friend search list in which each row shows an email and an action button whose icon
 * comes from the row's ContactEntry. getView binds each row and attaches a
 * FriendActionClickListener and a LoadMoreClickListener. Those listeners and the friend tasks
 * reach back into this adapter's package-private fields for the item list, fragment manager,
 * shared argument bundle, suggestion fragment and HTTP reply buffers. Count and item lookups
 * follow the adapter's own list reference.
 */
package com.alnora.washere.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.washere.alert.FriendSuggestionFragment;
import com.alnora.washere.model.friend.ContactEntry;
import com.alnora.washere.font.FontProvider;
import com.washere.R;

import java.io.InputStream;
import java.util.List;

import org.apache.http.client.HttpClient;

@TargetApi(16)
public class FriendAutocompleteAdapter extends ArrayAdapter {
	FragmentActivity activity;
	List<ContactEntry> items;
	ContactEntry currentItem;
	int lastUserId;
	final String fileName = "AutocompleteCustomArrayAdapter.java";
	HttpClient httpClient = null;
	InputStream inputStream = null;
	StringBuilder responseBuilder = null;
	String responseText = null;
	FragmentManager fragmentManager;
	FragmentTransaction transaction;
	Bundle args;
	FriendSuggestionFragment suggestionFragment;
	String searchInput;
	int layoutId;
	FontProvider fontProvider;
	
	public FriendAutocompleteAdapter(FragmentActivity activity, int layoutId,
			 List items, String searchStr) {
		super(activity, layoutId, items);
		this.layoutId = layoutId;
		this.activity = activity;
		this.items = items;
		fontProvider = new FontProvider(activity);
		this.searchInput = searchStr;
		args = new Bundle();
		suggestionFragment = new FriendSuggestionFragment();
		fragmentManager = activity.getSupportFragmentManager();
	}
	
	private ViewHolder createHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView)v.findViewById(R.id.emailForFriend);
        holder.actionButton = (ImageButton) v.findViewById(R.id.addFriend);
        return holder;
    }

	/**
	 * Returns null only when there is no list; an out-of-range position throws from List.get.
	 */
	public ContactEntry getItemAt(int position) {
		if(items != null) {
			return items.get(position);
		}
		return null;
	}
	
	@Override
	public int getCount() {
		if(items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row id is simply its position.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			ViewHolder holder;
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A recycled view reuses the holder stored in its tag; the body typeface is set only
			// when a new view is inflated.
			if (v != null) {
				holder = (ViewHolder) v.getTag();
			} else {
				v = vi.inflate(layoutId, null);
				holder = createHolder(v);
				v.setTag(holder);
				holder.nameView.setTypeface(fontProvider.getBodyTypeface());
			}

			// currentItem and lastUserId are overwritten for every row drawn, so after a layout
			// pass they hold the last bound row's values.
			currentItem = items.get(position);
			holder.nameView.setText(currentItem.getJson().getString("email"));
			holder.actionButton.setBackground(activity.getResources().getDrawable(currentItem.getIconResId()));
			lastUserId = currentItem.getJson().getInt("userId");
			holder.actionButton.setOnClickListener(new FriendActionClickListener(this, position));
			holder.nameView.setOnClickListener(new LoadMoreClickListener(this, position));
			return v;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
