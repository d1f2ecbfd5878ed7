/*
 * Holds the views of one contact row together with the ContactListAdapter passed to it; it has no
 * behaviour of its own.
 */
package com.alnora.washere.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FriendItemHolder {
	RelativeLayout layout;
	View divider;
	
	
	ImageView avatar;
	TextView nameText;
	TextView detailText;
	TextView acknowledgeText;
	final ContactListAdapter adapter;
	public FriendItemHolder(ContactListAdapter contactListAdapter) {
		this.adapter = contactListAdapter;
	}
}
