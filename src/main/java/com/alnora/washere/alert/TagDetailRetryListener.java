package com.alnora.washere.alert;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * OK button of the "information not available" dialog. It returns to a tag list load.
 */
class TagDetailRetryListener implements OnClickListener {
	final TagDetailTask owner;
    private final Dialog dialog;

	TagDetailRetryListener(TagDetailTask owner, Dialog dialog) {
		this.owner = owner;
        this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Closes the dialog, calls fragmentManager.popBackStack(), then starts a list load with argument 1 for a
		// new AlbumFragment.
		dialog.dismiss();
		owner.owner.fragmentManager.popBackStack();
		new RetryLoadTask(this, new AlbumFragment() ,owner.owner.getActivity()).execute(new Integer[]{1});
	}
}
