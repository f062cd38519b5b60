package org.nortavo.livewallpapercoastalwindfarm;

import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * Loops the birds circle on near the shore; they fly BIRD_HEIGHT above them. Two entries of
 * wrap-around padding stand at each end of every array.
 */
public class BirdsSplines {
    private static final Spline3D[] splines = {
            new Spline3D(
                    new double[]{0, 0, 400, 0, -400, 0, 0, 0},
                    new double[]{0, 0, 500, 900, 500, 100, 0, 0},
                    new double[]{0, 0, 0, 50, 0, -50, 0, 0}),
            new Spline3D(
                    new double[]{0, 0, -200, -800, -1400, -800, 0, 0},
                    new double[]{0, 0, 1200, 1800, 1200, 600, 0, 0},
                    new double[]{0, 0, 100, 60, 20, 60, 0, 0}),
            new Spline3D(
                    new double[]{0, 0, 1400, 900, 400, 900, 0, 0},
                    new double[]{0, 0, 1500, 2000, 1500, 1000, 0, 0},
                    new double[]{0, 0, -20, 40, 100, 40, 0, 0}),
    };

    public static Spline3D[] getSplines() {
        return splines;
    }
}
