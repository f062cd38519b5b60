package org.nortavo.livewallpapercoastalwindfarm;

import org.nortavo.livewallpapertulips.common.CameraPosition;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline;
import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * The fixed viewpoints over the water and the cinematic flight around the farm. Spline arrays
 * keep two entries of wrap-around padding at each end, which Spline fills in.
 */
public class Cameras {
    private static final CameraPosition[] cameraPositions = {
            new CameraPosition(new Point3D(0, -1500, 120), new Point3D(0, 4500, 300)),
            new CameraPosition(new Point3D(-2500, -800, 250), new Point3D(500, 4000, 250)),
            new CameraPosition(new Point3D(2500, -1000, 80), new Point3D(-500, 4000, 400)),
            new CameraPosition(new Point3D(-6000, 4500, 200), new Point3D(0, 4500, 300)),
    };

    private static final Spline3D cameraSpline = new Spline3D(
            new double[]{0, 0, -4000, 0, 4000, 5500, 4000, 0, -4000, -5500, 0, 0},
            new double[]{0, 0, 0, -1000, 0, 4500, 9000, 10000, 9000, 4500, 0, 0},
            new double[]{0, 0, 300, 200, 350, 500, 400, 300, 450, 250, 0, 0});

    /** Banking in radians, for the same points as the flight. */
    private static final Spline bankingSpline = new Spline(
            new double[]{0, 0, 0.05, 0.1, 0.05, 0, -0.05, -0.1, -0.05, 0, 0, 0});

    public static CameraPosition[] getCameraPositions() {
        return cameraPositions;
    }

    public static Spline3D getCameraSpline() {
        return cameraSpline;
    }

    public static Spline getBankingSpline() {
        return bankingSpline;
    }
}
