package com.alnora.washere.customAutoCompleteText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView whose suggestions are chosen by the server search, so the adapter's
 * own text filter is not applied: every item the adapter holds is offered.
 */
public class CustomAutoCompleteView extends AutoCompleteTextView {

	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// The typed text is replaced by an empty prefix; keyCode is passed on unchanged.
		super.performFiltering("", keyCode);
	}
}
