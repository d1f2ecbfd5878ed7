/*
 * Plain holder for a detail row: three layouts, a delete button and three text views, filled in by
 * whoever inflates the row.
 */
package com.alnora.washere.adapter;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

class DetailItemHolder {
	public LinearLayout containerLayout;
	public LinearLayout contentLayout;
	public LinearLayout infoLayout;
	public ImageButton deleteButton;
	public TextView titleView;
	public TextView subtitleView;
	public TextView bodyView;
}
