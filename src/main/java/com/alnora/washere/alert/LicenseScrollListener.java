/*
 * Watches the license scroll position and, at the very bottom, swaps the fragment's info text for
 * the accept button.
 */
package com.alnora.washere.alert;

import android.view.View;

import com.alnora.washere.widget.ScrollChangedCallback;

class LicenseScrollListener implements
		ScrollChangedCallback
{

	final LicenseFragment fragment;

	LicenseScrollListener(LicenseFragment licenseFragment)
	{
		fragment = licenseFragment;
	}

	@Override
	public void onScrollChanged(int scrollX, int scrollY)
	{
		// Scrolled to the bottom of the license text
		if (fragment.scrollView.getChildAt(0).getHeight()
				- fragment.scrollView.getScrollY() == fragment.scrollView
				.getHeight())
		{

			// Example: content 2000 px tall in an 800 px view; at scrollY 1200, 2000 - 1200 = 800
			// matches exactly.
			fragment.infoText.setVisibility(View.GONE);
			fragment.completeButton.setVisibility(View.VISIBLE);

		}

	}
}
