/*
 * Click handler for an Info view whose only effect is hiding the soft keyboard.
 */
package com.alnora.washere.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final Info info;

    RefreshClickListener(Info in) {
        info = in;
    }

    @Override
    public void onClick(View v) {
        info.hideKeyboard();
    }

}
