/*
 * Mutable three-float point or vector; the no-argument constructor leaves x, y and z at zero.
 */
package org.nortavo.livewallpapertulips.common;

public class Point3D {
    public float x;
    public float y;
    public float z;

    public Point3D() {
    }

    public Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
