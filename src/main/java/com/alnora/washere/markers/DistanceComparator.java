package com.alnora.washere.markers;

import java.util.Comparator;

import com.alnora.washere.marker.Marker;

/**
 * Used to sort the distances between all the markers and the viewer
 *
 *
 */
class DistanceComparator implements Comparator{
    /**
     * Compare two markers by the distance
     *
     *
     * @param object1 The first marker.
     * @param object2 The second marker.
     * @return Negative if the first is closer, positive if the second is closer, else zero.
     */
    public int compareByDistance(Marker object1, Marker object2) {
        // Double.compare orders NaN after every number and -0.0 before 0.0, so an ascending sort
        // puts the nearest marker first.
        return Double.compare(object1.getDistance(), object2.getDistance());
    }

    /**
     * Compare two markers by the distance
     *
     * The same as the other compare is implemented because of the Java erasure.
     *
     * @param object1 The first Object (assumed Marker).
     * @param object2 The second Object (assumed Marker).
     * @return Negative if the first is closer, positive if the second is closer, else zero.
     */
    public int compare(Object object1, Object object2) {
        // Raw Comparator: any element that is not a Marker throws ClassCastException here.
        return compareByDistance((Marker) object1, (Marker) object2);
    }
}
