/*
 * Starts a message update task from the Info message field when its trimmed text is not empty.
 */
package com.alnora.washere.activity;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final Info info;

    SearchClickListener(Info in){
        info = in;
    }

    @Override
    public void onClick(View v) {
        final String messageInString = info.messageInput.getText().toString().trim();
        // Whitespace-only input trims to empty, so nothing happens.
        if(!messageInString.equalsIgnoreCase("")) {
            // The add button is hidden before the task starts.
            info.addMessageButton.setVisibility(View.GONE);
            new SearchTask(this, info).execute(messageInString);
        }
    }

}
