/*
 * Checks Dust: particles are scattered in the scene box around the offset, and the sprite size
 * scales with screen size. It also checks the rotation timer's advance and that drawParticles
 * draws each particle once with two colour settings. RecordingGLES20 adds to ShadowGLES20 a record
 * of colours, blending and depth writes, so the test can see at which draw each colour took
 * effect.
 */
package org.nortavo.livewallpapertulips.common.particles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.nortavo.Fields;
import org.nortavo.GLTest;
import org.nortavo.livewallpapercoastalwindfarm.WindfarmRenderer;
import org.nortavo.livewallpapercoastalwindfarm.WindfarmWallpaperService;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredShader;
import org.nortavo.stubs.ShadowGLES20;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = DustTest.RecordingGLES20.class)
public class DustTest extends GLTest {

    /** The GL stand-in that also keeps the colours set, and the blending and depth write state. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /** Each colour set: the draws made before it, then r, g, b, a. */
        static final List<float[]> colours = new ArrayList<>();
        /**
         * True once GL_BLEND is enabled, false once it is disabled; other caps leave it.
         */
        static boolean blend;
        /**
         * The last flag passed to glDepthMask.
         */
        static boolean depthMask;

        @Implementation
        protected static void glUniform4f(int location, float x, float y, float z, float w) {
            // The number of draws made so far shows which particles the colour applied to.
            colours.add(new float[]{draws.size(), x, y, z, w});
        }

        @Implementation
        protected static void glEnable(int cap) {
            // The OR keeps blend set when other caps are enabled, and the AND below clears it only
            // for GL_BLEND.
            blend |= cap == GLES20.GL_BLEND;
        }

        @Implementation
        protected static void glDisable(int cap) {
            blend &= cap != GLES20.GL_BLEND;
        }

        @Implementation
        protected static void glDepthMask(boolean flag) {
            depthMask = flag;
        }
    }

    @Test
    public void dustScattersSpinsAndFlickersInTwoHalves() {
        WindfarmWallpaperService wallpaper = Robolectric.setupService(WindfarmWallpaperService.class);
        DustConfig config = new DustConfig();
        config.particlesCount = 10;
        config.sceneSize = new Point3D(100, 50, 20);
        config.offsetX = 10;
        config.offsetY = 20;
        config.offsetZ = 30;
        config.spriteSize = 0.01f;
        config.dustSpeed = 4000;
        config.dustFlickerSpeed = 2000;
        config.color = new GLColor(255, 51, 0);
        config.modelScale = 1;
        Dust dust = new Dust(new WindfarmRenderer(wallpaper, wallpaper), config);

        assertEquals(10, dust.particlesCoordinates.length);
        for (Point3D p : dust.particlesCoordinates) {
            // Each coordinate lies within half the scene size of the offset: 100 gives plus or
            // minus 50, 50 gives 25, 20 gives 10.
            assertTrue(Math.abs(p.x - 10) <= 50 && Math.abs(p.y - 20) <= 25 && Math.abs(p.z - 30) <= 10);
        }
        dust.updateScreenSize(1080);
        // Screen size times sprite size: 1080 times 0.01 is 10.8.
        assertEquals(10.8f, dust.particleSpriteSize, 1e-4);

        dust.updateTimers(500, 0);
        // 500 ms of a 4000 ms dust turn is 0.125.
        assertEquals(0.125f, ((RotatingTimer) Fields.get(dust, "m_timerDustRotation")).getTimer(), 1e-6);

        FullModel model = FullModel.loadModel(null, wallpaper, "models/particles_20");
        RecordingGLES20.colours.clear();
        dust.drawParticles(new PointSpriteScaledColoredShader(), model);
        assertEquals(Collections.nCopies(10, model.getNumIndeces() * 3), ShadowGLES20.draws);
        // a quarter into the flicker: the first half at brightness 0.5, the second at 1
        assertEquals(2, RecordingGLES20.colours.size());
        // Colour (255, 51, 0) is (1, 0.2, 0); at brightness 0.5 the first half gets (0.5, 0.1, 0),
        // and the second colour is set after 5 draws, for particles 5 to 9.
        assertArrayEquals(new float[]{0, 0.5f, 0.1f, 0, 1}, RecordingGLES20.colours.get(0), 1e-5f);
        assertArrayEquals(new float[]{5, 1, 0.2f, 0, 1}, RecordingGLES20.colours.get(1), 1e-5f);
        // After drawing, blending is off and depth writes are on.
        assertFalse(RecordingGLES20.blend);
        assertTrue(RecordingGLES20.depthMask);
    }
}
