package com.alnora.washere.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the map's touches to its gesture detector, which pans on swipes and opens tapped markers.
 */
class MapTouchListener implements View.OnTouchListener {

    final GestureDetector gestureDetector;

    MapTouchListener(GestureDetector detector) {
        gestureDetector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer decides whether the touch is consumed. A down event that is not
        // consumed stops the rest of the gesture from reaching the map.
        return gestureDetector.onTouchEvent(event);
    }

}
