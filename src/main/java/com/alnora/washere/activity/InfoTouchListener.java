/*
 * Lets a touched view inside the Info scroll view receive drags without the scroll view taking
 * them over.
 */
package com.alnora.washere.activity;

import android.view.MotionEvent;
import android.view.View;

class InfoTouchListener implements View.OnTouchListener {

    final Info info;

    InfoTouchListener(Info in) {
        info = in;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Blocking interception on every event keeps the scroll view from stealing a drag
        // mid-gesture.
        info.scrollView.requestDisallowInterceptTouchEvent(true);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP : {
                info.hideKeyboard();
                // When the finger lifts, the keyboard is hidden and normal scrolling is restored.
                info.scrollView.requestDisallowInterceptTouchEvent(false);
                break;
            }
        }

        // Returning false leaves the view's own touch handling in place.
        return false;
    }

}
