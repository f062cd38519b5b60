package org.nortavo.livewallpapercoastalwindfarm;

import org.nortavo.livewallpapertulips.common.Point3D;

/**
 * Where the 42 turbines stand on the water and which way each rotor faces: seven to a row, six
 * rows out to sea, every other row shifted by half a spacing.
 */
public class Turbines {
    private static final int COLUMNS = 7;
    private static final int ROWS = 6;
    private static final float SPACING = 1000;
    private static final float FIRST_ROW = 2000;

    private static final Point3D[] translations = new Point3D[COLUMNS * ROWS];
    private static final float[] rotations = new float[COLUMNS * ROWS];

    static {
        for (int i = 0; i < translations.length; i++) {
            int row = i / COLUMNS;
            int column = i % COLUMNS;
            translations[i] = new Point3D((column - COLUMNS / 2 + (row % 2) * 0.5f) * SPACING,
                    FIRST_ROW + row * SPACING, 0);
            // All face the sea wind, give or take a few degrees.
            rotations[i] = (i % 3 - 1) * 5;
        }
    }

    public static Point3D[] getTranslations() {
        return translations;
    }

    public static float[] getRotations() {
        return rotations;
    }
}
