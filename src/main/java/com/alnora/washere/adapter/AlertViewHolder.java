/*
 * Plain holder for the views of a single alert row; it has no behaviour of its own.
 */
package com.alnora.washere.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlertViewHolder {
	RelativeLayout container;
	ImageView deleteIcon;
	TextView titleText;
	TextView dateText;
	TextView locationText;
}
