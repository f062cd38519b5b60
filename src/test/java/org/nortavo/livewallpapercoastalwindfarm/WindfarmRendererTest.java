/*
 * Checks WindfarmRenderer against a wallpaper started by StartWallpaper.start() before each test.
 * Draw order is read from ShadowGLES20.draws, which holds one index count per draw call. Camera
 * checks invert the view matrix to recover the eye and read its forward axis. Tests set renderer
 * timers directly, call onDrawFrame(null) and inspect the next frame, and they read private fields
 * through Fields.
 */
package org.nortavo.livewallpapercoastalwindfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.nortavo.Fields;
import org.nortavo.GLTest;
import org.nortavo.livewallpapertulips.common.CameraPosition;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.stubs.ShadowGLES20;
import org.robolectric.Robolectric;

public class WindfarmRendererTest extends GLTest {
    private WindfarmWallpaperService.WindfarmEngine engine;
    private WindfarmRenderer renderer;

    @Before
    public void startWallpaper() {
        engine = StartWallpaper.start();
        renderer = engine.renderer;
    }

    private static int count(FullModel model) {
        // A model's expected entry in draws is getNumIndeces() times three.
        return model.getNumIndeces() * 3;
    }

    private void addTurbinesBaseAndBoats(List<Integer> draws) {
        draws.add(count(renderer.fmTurbines));
        for (int i = 0; i < 42; i++) {
            draws.add(count(renderer.fmBlades));
        }
        draws.add(count(renderer.fmBase));
        draws.add(count(renderer.fmBoat1));
        draws.add(count(renderer.fmBoat2));
    }

    @Test
    public void frameDrawsTheReflectionThenTheScreen() {
        // Clears the draws made during start-up so that only this frame is compared; the list
        // comparison checks order as well as counts.
        ShadowGLES20.draws.clear();
        renderer.onDrawFrame(null);

        List<Integer> expected = new ArrayList<>();
        // The reflected pass comes first and ends with the sky. The on-screen pass follows and
        // adds rails, water and one bird per spline before its own sky.
        addTurbinesBaseAndBoats(expected);
        expected.add(count(renderer.fmSky));
        addTurbinesBaseAndBoats(expected);
        expected.add(count(renderer.fmRails));
        expected.add(count(renderer.fmWaterTest));
        for (int i = 0; i < BirdsSplines.getSplines().length; i++) {
            expected.add(count(renderer.fmBirdAnimated));
        }
        expected.add(count(renderer.fmSky));
        assertEquals(expected, ShadowGLES20.draws);
    }

    private float[] eye() {
        float[] inverse = new float[16];
        // The translation column of the inverse view matrix, elements 12 to 14, is the eye
        // position in world space.
        Matrix.invertM(inverse, 0, renderer.getViewMatrix(), 0);
        return new float[]{inverse[12], inverse[13], inverse[14]};
    }

    /** Asserts that the view looks from the eye towards the point. */
    private void assertLooksAt(float x, float y, float z) {
        float[] view = renderer.getViewMatrix();
        float[] eye = eye();
        float[] toPoint = {x - eye[0], y - eye[1], z - eye[2]};
        float length = Matrix.length(toPoint[0], toPoint[1], toPoint[2]);
        for (int i = 0; i < 3; i++) {
            // In the column-major view matrix, elements 2, 6 and 10 form the camera's back axis,
            // so their negation is the unit view direction, checked to within 1e-3.
            assertEquals(toPoint[i] / length, -view[i * 4 + 2], 1e-3);
        }
    }

    private int fixedCameraAtEye() {
        float[] eye = eye();
        CameraPosition[] positions = Cameras.getCameraPositions();
        for (int i = 0; i < positions.length; i++) {
            Point3D p = positions[i].getPosition();
            // Returns the first camera position that lies within 0.1 of the eye on every axis.
            if (Math.abs(p.x - eye[0]) < 0.1 && Math.abs(p.y - eye[1]) < 0.1 && Math.abs(p.z - eye[2]) < 0.1) {
                return i;
            }
        }
        throw new AssertionError("the eye stands at no fixed camera");
    }

    @Test
    public void fixedCameraStandsAtAViewpointPicksAnotherEachPeriodAndSwaysWithTheShakeTimer() throws Exception {
        assertEquals(CameraMode.Fixed, renderer.cameraMode);
        renderer.onDrawFrame(null);
        assertEquals(0, fixedCameraAtEye());

        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            // Setting the timer just below a full period means the next frame completes it and
            // picks a viewpoint; the sleep lets real time pass between frames.
            renderer.fixedCameraRotationTimer = 1 - 1e-9;
            Thread.sleep(2);
            renderer.onDrawFrame(null);
            seen.add(fixedCameraAtEye());
        }
        // Across 40 periods, at least two different viewpoints must appear.
        assertTrue(seen.size() > 1);

        renderer.timerCameraShake.setTimer(0.25);
        renderer.onDrawFrame(null);
        // at a quarter of the shake period the target moves by (-400, -400, 400)
        Point3D target = Cameras.getCameraPositions()[fixedCameraAtEye()].getTarget();
        assertLooksAt(target.x - 400, target.y - 400, target.z + 400);
    }

    @Test
    public void cinematicCameraFollowsTheSplineLookingATenthOfALoopAhead() {
        renderer.setCameraMode(CameraMode.Cinematic);
        renderer.timerCamera.setTimer(0.375);
        renderer.onDrawFrame(null);

        // The phase is read after the frame, since drawing may advance the timer.
        float phase = renderer.timerCamera.getTimer();
        Point3D onPath = Cameras.getCameraSpline().getCurrentPoint(phase);
        float[] eye = eye();
        // The eye must lie within 0.5 of the spline point at that phase and look at the point a
        // tenth of a loop further on.
        assertEquals(onPath.x, eye[0], 0.5);
        assertEquals(onPath.y, eye[1], 0.5);
        assertEquals(onPath.z, eye[2], 0.5);
        Point3D ahead = Cameras.getCameraSpline().getCurrentPoint(phase + 0.1);
        assertLooksAt(ahead.x, ahead.y, ahead.z);
    }

    @Test
    public void doubleSpeedHalvesTheCameraLoopAndKeepsItsPhase() {
        renderer.timerCamera.setTimer(0.3);
        renderer.setSpeedMultiplier(2);
        assertEquals(0.3, renderer.timerCamera.getTimer(), 1e-6);
        assertEquals(0.8, renderer.timerCamera.iterate(30000, 0), 1e-4);
        assertEquals(0.8, renderer.timerCamera.iterate(60000, 0), 1e-4);
    }

    @Test
    public void skyTextureFollowsTheGl() {
        String[][] cases = {
                {"OpenGL ES 3.2", "GL_KHR_texture_compression_astc_ldr", "textures/astc/sky.astc"},
                {"OpenGL ES 3.0", "", "textures/etc2/sky.pkm"},
                {"OpenGL ES 2.0", "GL_IMG_texture_compression_pvrtc", "textures/pvrtc/sky.pvr"},
                {"OpenGL ES 2.0", "", "textures/sky.pkm"},
        };
        WindfarmWallpaperService service = Robolectric.setupService(WindfarmWallpaperService.class);
        // Each case sets the GL version and extension strings before building a new renderer, so
        // that the loader picks the sky asset from them.
        for (String[] gl : cases) {
            ShadowGLES20.version = gl[0];
            ShadowGLES20.extensions = gl[1];
            WindfarmRenderer renderer = new WindfarmRenderer(service, service);
            renderer.onSurfaceCreated(null, null);
            Map<String, Integer> textures = Fields.get(renderer.getGLLoader(), "textures");
            assertTrue(renderer.fmSky.getDiffuseID() != 0);
            // The loader's private textures map, from path to id, must hold the expected path with
            // the sky's diffuse id; a missing path gives null and fails with the path as the
            // message.
            assertEquals(gl[2], textures.get(gl[2]), (Integer) renderer.fmSky.getDiffuseID());
        }
    }

    @Test
    public void tiltMapsToPitchAndOffsetsReachTheRenderer() {
        float[][] coeffToPitch = {{0.5f, 0}, {0, 85}, {1, -10}};
        for (float[] c : coeffToPitch) {
            renderer.setOrientationCoeffY(c[0]);
            // The mapping is not one straight line: 0 gives 85, 0.5 gives 0 and 1 gives -10.
            assertEquals(c[1], (float) Fields.get(renderer, "anglePitch"), 1e-4);
        }
        // The second argument is Android's yOffset, and it reaches the renderer unchanged.
        engine.onOffsetsChanged(0.5f, 0.25f, 0.25f, 0.25f, 0, 0);
        assertEquals(0.25f, (float) Fields.get(renderer, "yOffset"), 0);
    }
}
