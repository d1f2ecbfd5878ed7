/*
 * Redraws the Demo map's markers while the seek bar is dragged and again when it is released.
 */
package com.alnora.washere.activity;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Demo owner;

    SeekBarListener(Demo owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each progress step recomputes markers and invalidates the map view, so the map follows
        // the bar live.
        owner.updateMarkers();
        Demo.mapView.invalidate();
    }

    /**
     * Nothing is needed at drag start, since progress changes already trigger updates.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Release repeats the update to settle on the final value.
        owner.updateMarkers();
        Demo.mapView.invalidate();
    }

}
