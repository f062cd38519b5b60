package org.nortavo.livewallpapercoastalwindfarm;

import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * The two boats' loops on the water (z = 0), between the turbines and along the coast. Two entries
 * of wrap-around padding stand at each end of every array.
 */
public class BoatSplines {
    private static final Spline3D boat1Spline = new Spline3D(
            new double[]{0, 0, -1500, 1500, 3000, 1500, -1500, -3000, 0, 0},
            new double[]{0, 0, 1000, 1000, 3000, 5000, 5000, 3000, 0, 0},
            new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

    private static final Spline3D boat2Spline = new Spline3D(
            new double[]{0, 0, -5000, -2000, 1000, -1000, -4000, -6000, 0, 0},
            new double[]{0, 0, 2000, 1500, 2500, 4000, 4000, 3000, 0, 0},
            new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

    public static Spline3D getBoat1Spline() {
        return boat1Spline;
    }

    public static Spline3D getBoat2Spline() {
        return boat2Spline;
    }
}
