package com.alnora.washere.math;

/**
 * A simple class to represent a 3D Vector.
 *
 *
 */
public class Vector3 {
    private float x = 0.0f;
    /**
     * y is stored by set but has no getter. Marker reads x as east and z as south.
     */
    private float y = 0.0f;
    private float z = 0.0f;

    /**
     * Get the x component of this vector.
     *
     * @return The x component.
     */
    public float getX() {
        return x;
    }

    /**
     * Get the z component of this vector.
     *
     * @return The z component.
     */
    public float getZ() {
        return z;
    }

    /**
     * Set this vector to the specified x, y and z coordinates.
     *
     * @param tX The new x coordinate for this vector.
     * @param tY The new y coordinate for this vector.
     * @param tZ The new z coordinate for this vector.
     */
    public void set(float tX, float tY, float tZ) {
        x = tX;
        y = tY;
        z = tZ;
    }
}
