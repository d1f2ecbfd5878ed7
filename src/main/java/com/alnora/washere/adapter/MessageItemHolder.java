/*
 * Caches one message row's layouts and text views; MessageListAdapter2 fills it in createHolder
 * and stores it in the row's tag.
 */
package com.alnora.washere.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class MessageItemHolder {
	public LinearLayout contentWithBackgroundLayout;
	public LinearLayout userInfoLayout;
	public LinearLayout contentLayout;
	public TextView userNameView;
	public TextView titleView;
	public TextView messageView;
}
