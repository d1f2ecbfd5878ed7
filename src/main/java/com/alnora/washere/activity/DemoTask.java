/*
 * Runs a background pass that repositions every tag record using the Demo's origin, scale, zoom
 * level and map center. On the UI thread, a result ending in "success" hands the repository's
 * records to the tag overlay and ends the Demo's refresh. The raw AsyncTask overrides only cast
 * parameters and result to String and forward them.
 */
package com.alnora.washere.activity;

import android.os.AsyncTask;

import com.alnora.washere.marker.Marker;
import com.alnora.washere.markers.MarkerRepository;

abstract class DemoTask extends AsyncTask {

    final Demo demo;

    DemoTask(Demo demo){
        this.demo = demo;
    }

    // places every stored tag record using the demo's current map state
    protected String processAll(String... params) {
        for (Marker rec : Demo.tagRecords.values()) {
            Demo.placeTagRecord(rec, demo.originX,
                demo.originY,
                demo.scale,
                demo.zoomLevel,
                demo.getMapCenter());
        }
        return "success";
    }

    protected void handleResult(String resultString) {
        super.onPostExecute(resultString);
        if (resultString.endsWith("success")) {
            Demo.tagOverlay.setRecords(MarkerRepository.getRecords());
            // Clearing the flag only on success leaves the Demo marked as refreshing if the result
            // ever lacks that suffix.
            demo.refreshing = false;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return processAll((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }


}
