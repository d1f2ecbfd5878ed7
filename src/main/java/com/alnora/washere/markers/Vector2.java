package com.alnora.washere.markers;

import android.util.FloatMath;

/**
 * A simple class to represent a 2D Vector.
 *
 *
 */
public class Vector2 {
    private float x = 0.0f;
    private float y = 0.0f;

    /**
     * Construct a the 2D vector initialized at zero.
     */
    public Vector2() {
        set(0.0f, 0.0f);
    }
    /**
     * Get the x component of this vector.
     *
     * @return The x component.
     */
    public float getX() {
        return x;
    }

    /**
     * Rotate this vector.
     *
     * @param rads The rotation radians.
     */
    public void rotate(float rads) {
        // Standard rotation matrix, counterclockwise when y points up. Temporaries hold the new x
        // so that y is computed from the old one. Example: (1, 0) rotated by π/2 gives (0, 1).
        float xTmp = FloatMath.cos(rads) * x - FloatMath.sin(rads) * y;
        float yTmp = FloatMath.sin(rads) * x + FloatMath.cos(rads) * y;
        x = xTmp;
        y = yTmp;
    }

    /**
     * Set this vector to the specified x and y coordinates.
     *
     * @param tX The new x coordinate for this vector.
     * @param tY The new y coordinate for this vector.
     */
    public void set(float tX, float tY) {
        x = tX;
        y = tY;
    }

    /**
     * Get the y component of this vector.
     *
     * @return The y component.
     */
    public float getY() {
        return y;
    }

    /**
     * Translate this vector.
     *
     * @param tX The translation along the x axis.
     * @param tY The translation along the y axis.
     */
    public void translate(float tX, float tY) {
        x += tX;
        y += tY;
    }

    /**
     * Get a string representation of this vector.
     *
     * @return A string representation of this vector.
     */
    public String toString() {
        return new String("< x=" + x + " y=" + y + " >");
    }
}
