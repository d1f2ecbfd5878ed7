package com.alnora.washere.activity;

import android.os.AsyncTask;

import com.alnora.washere.markers.MarkerLoader;
import com.alnora.washere.markers.MarkerRepository;

/**
 * Searches the tags around the map center off the main thread, then shows them on the map.
 */
class TagLoadTask extends AsyncTask<String, Void, Void> {

    final Demo demo;
    final MarkerLoader markerLoader;

    TagLoadTask(Demo owner, MarkerLoader loader) {
        demo = owner;
        markerLoader = loader;
    }

    @Override
    protected Void doInBackground(String... urls) {
        // This runs on a worker thread; only the first url is used.
        MarkerRepository.load(markerLoader, urls[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread, so showTags may touch the views.
        demo.showTags();
    }

}
