/*
 * Exercises the shared renderer core through a WindfarmRenderer built on a Robolectric wallpaper
 * service: projection and MVP matrix maths, texture and model loading, frame blending in
 * CombinedAnimation, and the GL capability flags set at surface creation. Matrix results are
 * checked by pushing points through Matrix.multiplyMV, not by comparing entries. Any matrix that
 * maps the points the same way therefore passes.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import java.io.IOException;

import org.junit.Test;
import org.nortavo.GLTest;
import org.nortavo.livewallpapercoastalwindfarm.WindfarmRenderer;
import org.nortavo.livewallpapercoastalwindfarm.WindfarmWallpaperService;
import org.nortavo.stubs.ShadowGLES20;
import org.robolectric.Robolectric;

public class CoreTest extends GLTest {
    private final WindfarmWallpaperService wallpaper = Robolectric.setupService(WindfarmWallpaperService.class);
    private final Context context = wallpaper.getContext();

    private BaseRenderer renderer() {
        return new WindfarmRenderer(context, wallpaper);
    }

    /**
     * Multiplies a 4x4 column-major matrix by a 4-vector, so v must hold four values with w
     * included; the result is a new array.
     */
    private static float[] times(float[] m, float... v) {
        float[] result = new float[4];
        Matrix.multiplyMV(result, 0, m, 0, v, 0);
        return result;
    }

    @Test
    public void flippedProjectionIsSetFovWithYMirrored() {
        BaseRenderer renderer = renderer();
        float[] projection = new float[16];
        float[] flipped = new float[16];
        renderer.setFOV(projection, 60, 1.5f, 1, 100);
        renderer.setFOVInv(flipped, 60, 1.5f, 1, 100);
        // vertical field of view: 1 / tan(30 degrees)
        assertEquals(1 / Math.tan(Math.toRadians(30)), projection[5], 1e-5);

        // The point (1, 2, -10) lies in front of the camera; the mirrored projection must negate
        // only its y clip coordinate and leave x, z and w alone.
        float[] p = times(projection, 1, 2, -10, 1);
        float[] f = times(flipped, 1, 2, -10, 1);
        assertArrayEquals(new float[]{p[0], -p[1], p[2], p[3]}, f, 1e-6f);
    }

    @Test
    public void mvpIsProjectionTimesViewTimesTranslatedRotatedScaledModel() {
        BaseRenderer renderer = renderer();
        // With identity projection and view the MVP equals the model matrix, so the expected point
        // can be worked out by hand.
        Matrix.setIdentityM(renderer.mProjMatrix, 0);
        Matrix.setIdentityM(renderer.mVMatrix, 0);
        // (1, 0, 0) scaled by 2, turned 90 degrees about Z, then about X, then moved by (1, 2, 3)
        renderer.calculateMVPMatrix(1, 2, 3, 90, 0, 90, 2, 2, 2);
        // Trace: (1, 0, 0) scaled by 2 is (2, 0, 0), turned about Z it is (0, 2, 0), turned about
        // X it is (0, 0, 2), and moved by (1, 2, 3) it is (1, 2, 5).
        assertArrayEquals(new float[]{1, 2, 5, 1}, times(renderer.getMVPMatrix(), 1, 0, 0, 1), 1e-5f);

        renderer.setFOV(renderer.mProjMatrix, 45, 1, 1, 100);
        Matrix.setLookAtM(renderer.mVMatrix, 0, 0, -10, 0, 0, 0, 0, 0, 0, 1);
        renderer.calculateMVPMatrix(1, 2, 3, 90, 0, 90, 2, 2, 2);
        // The expected value applies view and then projection to the model-space point from above,
        // so this checks that MVP is projection times view times model, in that order.
        float[] expected = times(renderer.mProjMatrix, times(renderer.mVMatrix, 1, 2, 5, 1));
        assertArrayEquals(expected, times(renderer.getMVPMatrix(), 1, 0, 0, 1), 1e-4f);
    }

    @Test
    public void loaderReadsHeadersAndKeepsATableOfNames() throws IOException {
        // readAll gives the raw bytes and readPkmSize takes width and height from their header: 64
        // by 32 for this asset.
        assertArrayEquals(new int[]{64, 32},
                GLLoader.readPkmSize(GLLoader.readAll(context.getAssets().open("textures/sky.pkm"))));

        GLLoader loader = new GLLoader(context);
        int sky = loader.loadETC1Texture("textures/sky.pkm");
        assertNotEquals(0, sky);
        // Loading the same path again returns the handle kept in the name table and makes no new
        // texture.
        assertEquals(sky, loader.loadETC1Texture("textures/sky.pkm"));
        loader.unloadTexture(sky, "textures/sky.pkm");
        int reloaded = loader.loadETC1Texture("textures/sky.pkm");
        // unloadTexture drops the name from the table, so the next load makes a new handle;
        // clearCache does the same for every name.
        assertNotEquals(sky, reloaded);
        loader.clearCache();
        assertNotEquals(reloaded, loader.loadETC1Texture("textures/sky.pkm"));

        // Failure gives handle 0: a missing file, a PNG given to the ETC1 loader, and a .pkm given
        // to the ASTC and PVRTC loaders.
        assertEquals(0, loader.loadETC1Texture("textures/missing.pkm"));
        assertEquals(0, loader.loadETC1Texture("textures/bird.png"));
        assertEquals(0, loader.loadASTCTexture("textures/base.pkm", 37815, 64, 32));
        assertEquals(0, loader.loadPVRTCTexture("textures/base.pkm", 0x8C00, true));
        assertNotEquals(0, loader.loadPVRTCTexture("textures/pvrtc/sky.pvr", 0x8C00, true));
        assertNotEquals(0, loader.loadTextureNonPremultiplied("textures/bird.png", false, true, false));
    }

    @Test
    public void modelFileGivesTrianglesAndHalfFloatFlag() {
        // A null first argument makes loadModel read the file; getNumIndeces counts triangles, and
        // draw counts elsewhere are that number times 3.
        FullModel table = FullModel.loadModel(null, context, "models/table");
        assertEquals(2, table.getNumIndeces());
        assertTrue(table.hasHalfFloats());
        FullModel water = FullModel.loadModel(null, context, "models/water");
        assertEquals(2, water.getNumIndeces());
        assertFalse(water.hasHalfFloats());
        // A non-null model passed in is returned as it is, without reading the named file.
        assertSame(water, FullModel.loadModel(water, context, "models/table"));
        // A missing model file gives an empty model rather than null.
        assertEquals(0, FullModel.loadModel(null, context, "models/missing").getNumIndeces());
    }

    @Test
    public void animationBlendsEachFrameIntoTheNextAndWraps() {
        CombinedAnimation animation = new CombinedAnimation(5);
        // Each row is timer, start frame, end frame and blend coefficient; with 5 frames, 0.5
        // gives 2.5, so frames 2 to 3 at 0.5; 0.9 gives 4.5, so frame 4 wraps to 0 at 0.5; 1 gives
        // frames 4 to 0 at coefficient 1.
        float[][] timerStartEndCoeff = {{0.5f, 2, 3, 0.5f}, {0.9f, 4, 0, 0.5f}, {1, 4, 0, 1}};
        for (float[] t : timerStartEndCoeff) {
            animation.animate(t[0]);
            assertEquals(t[1], animation.getStart(), 0);
            assertEquals(t[2], animation.getEnd(), 0);
            assertEquals(t[3], animation.getCurrentCoeff(), 1e-5);
        }
    }

    @Test
    public void glVersionAndExtensionsSetCapabilities() {
        // Columns: version string, extension string, expected isES3 and isES30, isES32, bAEP,
        // bPVRTC; null strings turn every flag off.
        Object[][] cases = {
                {"OpenGL ES 3.2 V@415.0", "GL_KHR_texture_compression_astc_ldr", true, true, true, false},
                {"OpenGL ES 3.1", "GL_ANDROID_extension_pack_es31a GL_IMG_texture_compression_pvrtc", true, false, true, true},
                {"OpenGL ES 2.0", "GL_OES_depth24", false, false, false, false},
                {null, null, false, false, false, false},
        };
        for (Object[] c : cases) {
            ShadowGLES20.version = (String) c[0];
            ShadowGLES20.extensions = (String) c[1];
            BaseRenderer renderer = renderer();
            // onSurfaceCreated reads the version and extension strings set just above and sets the
            // flags from them.
            renderer.onSurfaceCreated(null, null);
            assertEquals(c[2], renderer.isES3());
            assertEquals(c[2], renderer.isES30());
            assertEquals(c[3], renderer.isES32());
            assertEquals(c[4], renderer.bAEP);
            assertEquals(c[5], renderer.bPVRTC);
        }
    }
}
