package com.alnora.washere.alert;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the viewer screen's search field and asks the server for the users matching its text.
 */
class SearchTasks implements TextWatcher {
	final EditViewerFragment owner;

	SearchTasks(EditViewerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The field is cleared on resume and on focus changes; an empty field asks for nothing.
		if (s.length() == 0) {
			return;
		}
		// This is set before the task starts so the task searches this text.
		owner.queryText = s.toString();
		// Every non-empty change starts its own task; none is cancelled here.
		new SearchUserTask(this, owner).execute(new Void[0]);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
