/*
 * Backs a list of contacts where each row shows the contact's first name, an optional email and a
 * status icon that also acts as a tap target. getView reuses recycled rows through a holder stored
 * in the view tag and attaches a fresh ContactClickListener on each bind. That listener reads
 * contacts, activity, pendingAction and userId straight from this adapter, so these fields are
 * state shared between the two classes.
 */
package com.alnora.washere.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.washere.font.FontProvider;
import com.alnora.washere.model.friend.ContactEntry;
import com.washere.R;

import java.io.InputStream;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONException;

public class ContactListAdapter extends BaseAdapter {

	public Activity activity;
	/**
	 * Raw list expected to hold ContactEntry objects; getCount treats a null list as empty.
	 */
	List contacts;
	ContactEntry currentItem;
	private FontProvider typefaceManager;
	/**
	 * Set by ContactClickListener on each tap, together with userId.
	 */
	int pendingAction;
	int userId;
	private final String logTag = "ContactListAdapter";
	HttpClient httpClient = null;
	InputStream stream = null;
	StringBuilder builder = null;
	String text = null;

	public ContactListAdapter(Activity a, List items) {
		super();
		Log.d(logTag, "ContactListAdapter constructor called");
		typefaceManager = new FontProvider(a);
		activity = a;
		contacts = items;
	}

	// this method creates viewholder, contains all ui element
	private FriendItemHolder createHolder(View layoutView) {
		FriendItemHolder holder = new FriendItemHolder(this);
		holder.layout = (RelativeLayout) layoutView
				.findViewById(R.id.main_layout);
		holder.nameText = (TextView) layoutView.findViewById(R.id.contact_name);
		holder.acknowledgeText = (TextView) layoutView.findViewById(R.id.acknowledge);
		holder.detailText = (TextView) layoutView.findViewById(R.id.email);
		holder.avatar = (ImageView) layoutView.findViewById(R.id.icon);
		holder.divider = layoutView.findViewById(R.id.divider);
		return holder;
	}

	public ContactEntry getContact(int position) {
		return contacts != null ? (ContactEntry) contacts.get(position) : null;
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View layoutView, ViewGroup parent) {
		FriendItemHolder holder;
		// Kept in a field, so it holds the row bound most recently.
		currentItem = getContact(position);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Typefaces are applied only when a row is first inflated. A recycled view keeps them, so
		// only the text and icon need resetting below.
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.viewer_item, null);
			holder = createHolder(layoutView);
			layoutView.setTag(holder);
			holder.nameText.setTypeface(typefaceManager.getBodyTypeface());
			holder.acknowledgeText.setTypeface(typefaceManager.getBodyTypeface());
			holder.detailText.setTypeface(typefaceManager.getBodyTypeface());
		} else {
			holder = (FriendItemHolder) layoutView.getTag();
		}
		try {
			holder.nameText
					.setText(currentItem.getJson().getString("firstName"));

			// Email is optional. The text is cleared when it is absent so a recycled row does not
			// show a previous contact's email.
			if (currentItem.getJson().has("email")) {
				holder.detailText.setText(currentItem.getJson().getString("email"));
			} else {
				holder.detailText.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.avatar.setImageDrawable(activity.getResources().getDrawable(
				currentItem.getIconResId()));

		// Rows whose icon resolves to the okey drawable get the removal notice. Every other row
		// clears it, for the same recycling reason.
		if (activity
				.getResources()
				.getDrawable(currentItem.getIconResId())
				.getConstantState()
				.equals(activity.getResources()
						.getDrawable(R.drawable.okey).getConstantState())) {
			holder.acknowledgeText.setText("removed you from viewer list");
		} else {
			holder.acknowledgeText.setText("");
		}

		// A new listener on each bind ties the click to this row's current position, because the
		// recycled view may have shown another position before.
		holder.avatar.setOnClickListener(new ContactClickListener(this,
				position));
		return layoutView;
	}
}
