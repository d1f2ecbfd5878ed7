/*
 * Plain holder for one row's name text view and action button.
 */
package com.alnora.washere.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

class ViewHolder {
	TextView nameView;
	ImageButton actionButton;
}
