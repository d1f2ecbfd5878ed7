package com.alnora.washere.marker;

import android.graphics.Canvas;
import android.location.Location;

import com.alnora.washere.markers.PhysicalLocation;
import com.alnora.washere.markers.Vector2;
import com.alnora.washere.math.Vector3;

/**
 * A tag (or a folder of tags at one point) shown on the map.
 *
 *
 */
public abstract class Marker {
    /** Half the side of the square a marker covers on screen, in pixels. */
    public static final float SIZE = 30.0f;

    private final PhysicalLocation physicalLocation = new PhysicalLocation();
    private final Vector3 locationVector = new Vector3();
    private final Vector2 screenPosition = new Vector2();
    /**
     * The array is reused on every placement; distanceBetween writes the distance into index 0.
     */
    private final float[] distanceArray = new float[1];
    private double distance = 0.0;

    protected final String name;
    protected final int color;
    private final String imagePath;
    private final int tagId;
    private final boolean cluster;

    public Marker(String name, double latitude, double longitude, double altitude, int color, String imagePath, int tagId, boolean cluster) {
        this.name = name;
        this.color = color;
        this.imagePath = imagePath;
        this.tagId = tagId;
        this.cluster = cluster;
        physicalLocation.set(latitude, longitude, altitude);
    }

    /**
     * Compute the distance and the displacement of this marker from the given location.
     *
     * @param location The location of the viewer.
     */
    public void calcRelativePosition(Location location) {
        PhysicalLocation.computeOffset(location, physicalLocation, locationVector);
        // The distance is in meters, measured on the WGS84 ellipsoid.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), getLatitude(), getLongitude(), distanceArray);
        distance = distanceArray[0];
    }

    /**
     * Get the displacement computed by calcRelativePosition: x is east, z is south, in meters.
     */
    public Vector3 getLocationVector() {
        // This is the same object on every call; the next calcRelativePosition overwrites it.
        return locationVector;
    }

    /**
     * Place this marker on the screen.
     */
    public void setScreenPosition(float x, float y) {
        screenPosition.set(x, y);
    }

    public Vector2 getScreenPosition() {
        // This is the live position, changed by the next setScreenPosition.
        return screenPosition;
    }

    /**
     * Whether the screen point lies on this marker.
     */
    public boolean hitTest(float x, float y) {
        // The hit area is a square of side 2 x SIZE = 60 px, edges included.
        return Math.abs(x - screenPosition.getX()) <= SIZE && Math.abs(y - screenPosition.getY()) <= SIZE;
    }

    /**
     * Draw this marker at its screen position.
     */
    public abstract void draw(Canvas canvas);

    public double getDistance() {
        // This stays 0 until calcRelativePosition has run.
        return distance;
    }

    public boolean isCluster() {
        return cluster;
    }

    public double getLatitude() {
        return physicalLocation.getLatitude();
    }

    public double getLongitude() {
        return physicalLocation.getLongitude();
    }

    public String getFriendName() {
        return name;
    }

    public int getTagId() {
        return tagId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
