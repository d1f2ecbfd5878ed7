package com.alnora.washere.markers;

import android.location.Location;

import com.alnora.washere.math.Vector3;

public class PhysicalLocation {
    /**
     * Scratch buffers shared by every computeOffset call; their values only hold until the next
     * call.
     */
    private static float[] eastWestDistance = new float[1];
    private static double altitudeDifference = 0.0;
    private static float[] northSouthDistance = new float[1];

    private double latitude = 0.0;
    private double longitude = 0.0;
    private double altitude = 0.0;

    /**
     * Compute the cartesian vector displacement between two physical locations relative to the user's location.
     *
     * @param location The user's location.
     * @param geo The location of another user.
     * @param output The computed displacement of the other user.
     */
    public static void computeOffset(Location location, PhysicalLocation geo, Vector3 output) {
        if(location == null || geo == null || output == null) throw new NullPointerException("Location, PhysicalLocation, and Vector cannot be NULL.");

        // Each axis is measured separately: north-south along the user's meridian and east-west
        // along the user's parallel, both as positive meters.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), geo.getLatitude(), location.getLongitude(), northSouthDistance);
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), location.getLatitude(), geo.getLongitude(), eastWestDistance);
        altitudeDifference = geo.getAltitude() - location.getAltitude();

        // Result axes: x is positive east, y is the altitude difference, z is positive south.
        // Example: a marker 100 m north, 50 m east and 10 m higher gives (50, 10, -100).
        if(location.getLatitude() < geo.getLatitude()) {
            //We are south of the marker.
            northSouthDistance[0] = northSouthDistance[0] * -1.0f;
        }

        if(location.getLongitude() > geo.getLongitude()) {
            //We are east of the marker.
            eastWestDistance[0] = eastWestDistance[0] * -1.0f;
        }
        output.set(eastWestDistance[0], (float) altitudeDifference, northSouthDistance[0]);
    }

    /**
     * Get the latitude component of this physical location.
     *
     * @return The latitude
     */
    public double getLatitude() {
        return latitude;
    }

    public void setAltitude(double alt) { altitude = alt; }

    /**
     * Set this physical locations coordinates.
     *
     * @param lat The latitude.
     * @param lon The longitude.
     * @param alt The altitude.
     */
    public void set(double lat, double lon, double alt) {
        latitude = lat;
        longitude = lon;
        altitude = alt;
    }

    /**
     * Get the longitude component of this physical location.
     *
     * @return The longitude component.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Get the altitude component of this physical location.
     *
     * @return The altitude component.
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * Get a string representation of this physical location.
     */
    public String toString() {
        return new String("(lat=" + latitude + ", lng=" + longitude + ", alt=" + altitude +  ")");
    }
}
