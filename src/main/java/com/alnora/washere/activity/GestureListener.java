/*
 * Turns touch gestures on the Demo map into navigation. A single or double tap is checked against
 * every marker: a hit on a cluster opens a list of all JSON marker entries sharing its
 * coordinates, and any other hit opens the Info screen for that tag. Both tap paths share the
 * owner's lastTapTime, so a second launch within 100 ms is suppressed. A fling is reduced to its
 * dominant axis and forwarded to the Demo as one of four swipe callbacks once distance and speed
 * pass their thresholds.
 */
package com.alnora.washere.activity;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alnora.washere.marker.Marker;
import com.alnora.washere.markers.MarkerRepository;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final Demo owner;

    GestureListener(Demo owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Every marker is tested, but the first hit stamps lastTapTime, so overlapping markers
        // later in this same loop fall inside the 100 ms window and are skipped; only the first
        // hit usually starts an activity.
        for (Marker m : MarkerRepository.getMarkers()) {
            if (m.hitTest(e.getX(), e.getY())) {
                if (m.isCluster()) {
                    // ignore taps that follow the previous one within 100 ms
                    if (Calendar.getInstance().getTime().getTime() - owner.lastTapTime > 100) {
                        // Recording the time here is what blocks both repeat taps and further hits
                        // in the current loop.
                        owner.lastTapTime = Calendar.getInstance().getTime().getTime();
                        // Cluster membership is decided by exact double equality of latitude and
                        // longitude, so only entries with identical coordinates to the cluster
                        // marker are collected.
                        JSONArray markersInClusterJSON = new JSONArray();
                        for (int i = 0; i < MarkerRepository.getMarkersJson().length(); i++) {
                            try {
                                if (m.getLatitude() == ((JSONObject) MarkerRepository.getMarkersJson().get(i)).getDouble("latitude") && m.getLongitude() == ((JSONObject) MarkerRepository.getMarkersJson().get(i)).getDouble("longitude")) {
                                    markersInClusterJSON.put(MarkerRepository.getMarkersJson().get(i));
                                }
                            } catch (JSONException e1) {
                                // An entry without a readable latitude or longitude is logged and
                                // skipped; the remaining entries are still checked.
                                e1.printStackTrace();
                            }
                        }
                        owner.intent = new Intent(owner.getApplicationContext(), ListOfMultipleMarkers.class);
                        // The collected entries travel as one JSON string, which the receiving
                        // activity has to parse back into an array.
                        owner.intent.putExtra("markersInJSON", markersInClusterJSON.toString());
                        owner.startActivity(owner.intent);
                    }
                }
                else {
                    if (Calendar.getInstance().getTime().getTime() - owner.lastTapTime > 100) {
                        owner.lastTapTime = Calendar.getInstance().getTime().getTime();
                        // Info receives the friend name, tag id and image path of the tapped
                        // marker.
                        owner.intent = new Intent(owner.getApplicationContext(), Info.class);
                        owner.intent.putExtra("friendName", m.getFriendName());
                        owner.intent.putExtra("tagId", m.getTagId());
                        owner.intent.putExtra("imagePath", m.getImagePath());
                        owner.startActivity(owner.intent);
                    }
                }

            }
        }
        // The base listener's result is returned whether or not an activity was started.
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Same marker handling as a double tap; the detector calls this only once it is sure no
        // second tap follows, so one gesture does not run both paths.
        for (Marker m : MarkerRepository.getMarkers()) {
            if (m.hitTest(e.getX(), e.getY())) {
                if (m.isCluster()) {
                    // ignore taps that follow the previous one within 100 ms
                    if (Calendar.getInstance().getTime().getTime() - owner.lastTapTime > 100) {
                        owner.lastTapTime = Calendar.getInstance().getTime().getTime();
                        JSONArray markersInClusterJSON = new JSONArray();
                        for (int i = 0; i < MarkerRepository.getMarkersJson().length(); i++) {
                            try {
                                if (m.getLatitude() == ((JSONObject) MarkerRepository.getMarkersJson().get(i)).getDouble("latitude") && m.getLongitude() == ((JSONObject) MarkerRepository.getMarkersJson().get(i)).getDouble("longitude")) {
                                    markersInClusterJSON.put(MarkerRepository.getMarkersJson().get(i));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        owner.intent = new Intent(owner.getApplicationContext(), ListOfMultipleMarkers.class);
                        owner.intent.putExtra("markersInJSON", markersInClusterJSON.toString());
                        owner.startActivity(owner.intent);
                    }
                }
                else {
                    if (Calendar.getInstance().getTime().getTime() - owner.lastTapTime > 100) {
                        owner.lastTapTime = Calendar.getInstance().getTime().getTime();
                        owner.intent = new Intent(owner.getApplicationContext(), Info.class);
                        owner.intent.putExtra("friendName", m.getFriendName());
                        owner.intent.putExtra("tagId", m.getTagId());
                        owner.intent.putExtra("imagePath", m.getImagePath());
                        owner.startActivity(owner.intent);
                    }
                }
            }
        }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onFling(MotionEvent startGesture, MotionEvent endGesture, float velocityX, float velocityY) {
        try {
            float diffY = endGesture.getY() - startGesture.getY();
            float diffX = endGesture.getX() - startGesture.getX();
            // The larger displacement picks the axis; for example diffX 150, diffY -40 and
            // velocityX 300 gives a right swipe, while the same move with velocityX 50 triggers
            // nothing.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F) {
                    if (diffX > 0) {
                        owner.onSwipeRight(startGesture);
                    } else {
                        owner.onSwipeLeft(startGesture);
                    }
                }
            } else {
                if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F) {
                    if (diffY > 0) {
                        owner.onSwipeDown(startGesture);
                    } else {
                        owner.onSwipeUp(startGesture);
                    }
                }
            }
            // The fling is reported as handled even when neither threshold was met.
            return true;
        } catch (Exception exception) {
            // An exception from a swipe callback is logged and the fling is reported as not
            // handled.
            exception.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event keeps the rest of the gesture coming when the caller returns the
        // detector's result from onTouchEvent.
        return true;
    }

}
