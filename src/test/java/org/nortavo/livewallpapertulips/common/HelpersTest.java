/*
 * Checks the standalone helpers: GL version parsing from the version string, Spline and Spline3D
 * closed loops through their knots, and RotatingTimer wrapping or holding at the end.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nortavo.GLTest;
import org.nortavo.stubs.ShadowGLES20;

public class HelpersTest extends GLTest {

    @Test
    public void glVersionIsReadFromTheVersionString() {
        // A null version string falls back to 2.0.
        String[][] versionMajorMinor = {{"OpenGL ES 3.2 V@0502.0", "3", "2"}, {"OpenGL ES 2.0 build 1.9", "2", "0"}, {null, "2", "0"}};
        for (String[] v : versionMajorMinor) {
            ShadowGLES20.version = v[0];
            assertEquals(Integer.parseInt(v[1]), OpenGLHelper.getOpenGLVersionMajor());
            assertEquals(Integer.parseInt(v[2]), OpenGLHelper.getOpenGLVersionMinor());
        }
    }

    @Test
    public void splinesCloseTheLoopThroughTheirKnots() {
        // knots 1, 3, 2, 5 with two entries of padding at each end
        Spline spline = new Spline(new double[]{0, 0, 1, 3, 2, 5, 0, 0});
        // The four knots sit at quarter steps: 0 gives 1, 0.25 gives 3, 0.5 gives 2, 0.75 gives 5,
        // and 1 comes back to 1.
        assertEquals(1, spline.getCurrentPoint(0), 1e-9);
        assertEquals(2, spline.getCurrentPoint(0.5), 1e-9);
        assertEquals(1, spline.getCurrentPoint(1), 1e-9);
        double between = spline.getCurrentPoint(0.125);
        assertTrue(between > 1 && between < 3);
        // Values just either side of the wrap nearly agree, so the loop has no jump where it
        // closes.
        assertEquals(spline.getCurrentPoint(0.999999), spline.getCurrentPoint(0.000001), 1e-4);

        // a square loop: (0, 0), (100, 0), (100, 100), (0, 100)
        Spline3D square = new Spline3D(new double[]{0, 0, 0, 100, 100, 0, 0, 0},
                new double[]{0, 0, 0, 0, 100, 100, 0, 0}, new double[]{0, 0, 5, 5, 5, 5, 0, 0});
        // 0.5 is the third of four knots, the corner (100, 100, 5).
        Point3D corner = square.getCurrentPoint(0.5);
        assertEquals(100, corner.x, 1e-4);
        assertEquals(100, corner.y, 1e-4);
        assertEquals(5, corner.z, 1e-4);
        // going up the right side, the direction is given back to front: -90 degrees about z
        assertEquals(-90, square.getRotation(0.375).z, 10);
    }

    @Test
    public void timersLoopOrHoldAtTheEnd() {
        RotatingTimer looping = new RotatingTimer(2000);
        // 500 of 2000 ms is 0.25.
        assertEquals(0.25f, looping.iterate(500, 0), 1e-6);
        // Time adds up: 0.25 plus 2500/2000 is 1.5, which wraps to 0.5.
        assertEquals(0.5f, looping.iterate(2500, 0), 1e-6);
        looping.setTimer(1.5);
        // setTimer wraps as well: 1.5 becomes 0.5.
        assertEquals(0.5f, looping.getTimer(), 1e-6);

        RotatingTimer once = new RotatingTimer(2000, false);
        // Without looping the timer holds at 1 instead of wrapping; reset brings it back to 0.
        assertEquals(1f, once.iterate(3000, 0), 0);
        once.reset();
        assertEquals(0f, once.getTimer(), 0);
    }
}
