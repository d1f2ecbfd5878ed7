package com.alnora.washere.markers;

import com.alnora.washere.marker.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Holds the markers of the last search: the markers built by the loader, the raw tag array they
 * were built from (folders are looked up in it), and the quota and count the server sent.
 *
 *
 */
public class MarkerRepository {
    private static List<Marker> markers = new ArrayList<Marker>();
    private static JSONArray markersJson = new JSONArray();
    private static boolean quotaFinished = false;
    private static long tagCount = 0;

    /**
     * Download the markers from the url with the given source and keep them.
     *
     * @param source The data source that reads and parses the answer.
     * @param url The url of the search.
     */
    public static void load(TagRecord source, String url) {
        // This runs on the caller's thread; TagLoadTask calls it off the main thread.
        List<Marker> list = source.load(url);
        markersJson = source.getCoordinates();
        // The json array and the list are each replaced, not edited in place.
        markers = list;
    }

    public static List<Marker> getMarkers() {
        // This is the live list, not a copy.
        return markers;
    }

    public static JSONArray getMarkersJson() {
        return markersJson;
    }

    /**
     * The markers sorted by their distance from the viewer, nearest first.
     */
    public static List<Marker> getRecords() {
        // The list is copied, so sorting leaves the order of getMarkers unchanged.
        List<Marker> records = new ArrayList<Marker>(markers);
        // This sorts by the distances from the last calcRelativePosition.
        Collections.sort(records, new DistanceComparator());
        return records;
    }

    public static void setQuotaFinished(boolean finished) {
        quotaFinished = finished;
    }

    public static void setTagCount(long count) {
        tagCount = count;
    }
}
