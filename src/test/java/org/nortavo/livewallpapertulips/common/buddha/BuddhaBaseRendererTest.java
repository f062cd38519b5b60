/*
 * Runs BuddhaBaseRenderer as a wallpaper does and checks the ordered list of draw counts in a
 * frame. ES 2 draws only the colour pass; ES 3 first draws statue and table into an offscreen
 * buffer and adds smoke puffs. It also checks the texture files chosen for each GL version, the
 * model and texture swap after settings change and loadGLData runs, and how a swipe impulse
 * decays. Texture names come from the loader's private textures map, read through Fields.
 */
package org.nortavo.livewallpapertulips.common.buddha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.nortavo.Fields;
import org.nortavo.GLTest;
import org.nortavo.livewallpapercoastalwindfarm.WindfarmWallpaperService;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.stubs.ShadowGLES20;
import org.robolectric.Robolectric;

public class BuddhaBaseRendererTest extends GLTest {
    /**
     * Exactly the names loaded at surface creation on ES 2: plain .pkm and .png files.
     */
    private static final List<String> ETC1_TEXTURES = Arrays.asList("textures/table/table_lm_buddha1.pkm",
            "textures/buddha/buddha1_lm.pkm", "textures/dust.pkm", "textures/spheres/sphere_gold.png",
            "textures/shafts.pkm", "textures/buddha/buddha1_normal.png", "textures/sky/sky1.pkm",
            "textures/table/marble.pkm", "textures/smoke.png");

    /** The textures loaded when the surface was created: the loader forgets them when it changes. */
    private Map<String, Integer> loaded;

    /** The renderer as a wallpaper runs it, with README's settings, on a 1080x1920 surface. */
    private BuddhaBaseRenderer start(String glVersion, String versionName) {
        // Set before onSurfaceCreated, which reads the version string.
        ShadowGLES20.version = glVersion;
        WindfarmWallpaperService wallpaper = Robolectric.setupService(WindfarmWallpaperService.class);
        shadowOf(wallpaper.getPackageManager()).getInternalMutablePackageInfo(wallpaper.getPackageName())
                .versionName = versionName;
        BuddhaBaseRenderer renderer = new BuddhaBaseRenderer(wallpaper, wallpaper);
        // Settings are applied before onSurfaceCreated so that the first load already uses them.
        renderer.setBuddha("1");
        renderer.setBuddhaMaterial("gold");
        renderer.setTableMaterial("marble");
        renderer.setSkyMaterial("1");
        renderer.onSurfaceCreated(null, null);
        // A copy, so that later changes to the loader's live map do not alter it.
        loaded = new HashMap<>(textures(renderer));
        renderer.onSurfaceChanged(null, 1080, 1920);
        return renderer;
    }

    private static Map<String, Integer> textures(BuddhaBaseRenderer renderer) {
        return Fields.get(renderer.getGLLoader(), "textures");
    }

    private static int count(FullModel model) {
        // One draw of a model records its triangle count times 3.
        return model.getNumIndeces() * 3;
    }

    private static List<Integer> frame(BuddhaBaseRenderer renderer) {
        // Cleared first so that only this frame's draws are returned, and copied so that later
        // frames leave the result alone.
        ShadowGLES20.draws.clear();
        renderer.onDrawFrame(null);
        return new ArrayList<>(ShadowGLES20.draws);
    }

    /** Statue, sky, table, shafts, the dust patches, the smoke puffs and the vignette, as asked. */
    private static List<Integer> colourPass(BuddhaBaseRenderer r, int dust, int smoke, boolean vignette) {
        // Lists compare in order, so this also fixes the order of the colour pass.
        List<Integer> draws = new ArrayList<>(Arrays.asList(count(r.fmBuddha), count(r.fmSky), count(r.fmTable), count(r.fmShafts)));
        draws.addAll(Collections.nCopies(dust, count(r.fmDustPatch)));
        draws.addAll(Collections.nCopies(smoke, count(r.fmQuad)));
        if (vignette) {
            draws.add(count(r.fmVignette));
        }
        return draws;
    }

    @Test
    public void es2FrameDrawsTheSceneWithoutDepthPassOrSmoke() {
        BuddhaBaseRenderer renderer = start("OpenGL ES 2.0", "1.0.1");
        // ES 2: 8 dust patches, no smoke, and the vignette.
        assertEquals(colourPass(renderer, 8, 0, true), frame(renderer));
        assertEquals(new HashSet<>(ETC1_TEXTURES), loaded.keySet());
        // Models hold exactly the handles loaded for their textures.
        assertEquals(loaded.get("textures/sky/sky1.pkm"), (Integer) renderer.fmSky.getDiffuseID());
        assertEquals(loaded.get("textures/buddha/buddha1_normal.png"), (Integer) renderer.fmBuddha.getNormalMapID());
    }

    @Test
    public void es3FrameDrawsDepthIntoTheOffscreenBufferThenTheSceneWithSmoke() {
        BuddhaBaseRenderer renderer = start("OpenGL ES 3.0", "1.0.4");
        // The offscreen buffer takes the 1080 by 1920 size given to onSurfaceChanged.
        assertEquals(1080, renderer.fboOffscreen.getWidth());
        assertEquals(1920, renderer.fboOffscreen.getHeight());
        // Its colour and depth textures are kept in the loader's table under these names.
        assertEquals(textures(renderer).get("offscreen-color"), (Integer) renderer.fboOffscreen.getTextureHandle());
        assertTrue(textures(renderer).containsKey("offscreen-depth"));
        assertTrue(loaded.keySet().containsAll(Arrays.asList("textures/etc2/shafts.pkm",
                "textures/sky/etc2/sky1.pkm", "textures/table/etc2/marble.pkm")));

        // The depth pass draws the statue and then the table, before a colour pass with 18 smoke
        // puffs.
        List<Integer> expected = new ArrayList<>(Arrays.asList(count(renderer.fmBuddha), count(renderer.fmTable)));
        expected.addAll(colourPass(renderer, 8, 18, true));
        assertEquals(expected, frame(renderer));

        // smoke puffs turn about the view axis
        renderer.calculateMVPMatrixForSprite(10, 20, 30, 2, 2, 2, 0);
        float[] unturned = renderer.getMVPMatrix().clone();
        renderer.calculateMVPMatrixForSprite(10, 20, 30, 2, 2, 2, 90);
        assertFalse(Arrays.equals(unturned, renderer.getMVPMatrix()));

        // On ES 3.2 the ASTC files are chosen for these five textures.
        renderer = start("OpenGL ES 3.2", "1.0.5");
        assertTrue(loaded.keySet().containsAll(Arrays.asList("textures/astc/shafts.astc",
                "textures/buddha/astc/buddha1_normal.astc", "textures/sky/astc/sky1.astc",
                "textures/table/astc/marble.astc", "textures/astc/smoke.astc")));
    }

    @Test
    public void settingsReloadTheSceneAndChangeWhatIsDrawn() {
        BuddhaBaseRenderer renderer = start("OpenGL ES 3.0", "1.0.1");
        FullModel statue = renderer.fmBuddha;
        renderer.setBuddha("2");
        renderer.setBuddhaMaterial("silver");
        renderer.setTableMaterial("wood3");
        renderer.setSkyMaterial("2");
        // The setters alone do not reload; loadGLData builds new models, and afterwards the old
        // statue reports light map 0.
        renderer.loadGLData();
        assertNotSame(statue, renderer.fmBuddha);
        assertEquals(0, statue.getLightMapID());
        Map<String, Integer> textures = textures(renderer);
        assertEquals(textures.get("textures/buddha/buddha2_lm.pkm"), (Integer) renderer.fmBuddha.getLightMapID());
        assertEquals(textures.get("textures/sky/sky2.pkm"), (Integer) renderer.fmSky.getDiffuseID());
        assertEquals(textures.get("textures/table/wood3.pkm"), (Integer) renderer.fmTable.getDiffuseID());
        assertTrue(textures.containsKey("textures/spheres/sphere_silver.png"));

        // Statue and table in the depth pass come before any setting-dependent draws.
        List<Integer> depthPass = Arrays.asList(count(renderer.fmBuddha), count(renderer.fmTable));
        renderer.setDrawDust(false);
        List<Integer> expected = new ArrayList<>(depthPass);
        // With dust off this setup draws neither dust patches nor smoke puffs.
        expected.addAll(colourPass(renderer, 0, 0, true));
        assertEquals(expected, frame(renderer));
        renderer.setDrawVignette(false);
        expected = new ArrayList<>(depthPass);
        expected.addAll(colourPass(renderer, 0, 0, false));
        assertEquals(expected, frame(renderer));

        renderer.setDistanceToCamera(2);
        renderer.onDrawFrame(null);
        float[] eye = new float[16];
        Matrix.invertM(eye, 0, renderer.getViewMatrix(), 0);
        // Inverting the view matrix gives the camera's placement in the world; entries 12 and 13
        // are its x and y, so hypot is the camera's distance from the z axis.
        assertEquals(920, Math.hypot(eye[12], eye[13]), 0.1);
    }

    @Test
    public void swipeGivesABurstThatDecaysBackToTheRestingSpin() {
        BuddhaBaseRenderer renderer = start("OpenGL ES 2.0", "1.0.1");
        renderer.setSpeed(4);
        renderer.onDrawFrame(null);
        // After one frame the impulse equals the resting spin set by setSpeed.
        assertEquals(4, (float) Fields.get(renderer, "rotationImpulse"), 0);
        renderer.changeSpeed(-5);
        // changeSpeed(-5) gives -40; changeSpeed(2) then gives 40, and one frame brings that to
        // 30.
        assertEquals(-40, (float) Fields.get(renderer, "rotationImpulse"), 0);

        renderer.changeSpeed(2);
        assertEquals(40, (float) Fields.get(renderer, "rotationImpulse"), 0);
        renderer.onDrawFrame(null);
        float impulse = Fields.get(renderer, "rotationImpulse");
        assertEquals(30, impulse, 0);
        // frames 300 ms apart halve the burst until it settles at the resting spin
        for (int frame = 0; frame < 3; frame++) {
            // Moving the last frame time 300 ms back makes each frame see 300 ms pass without
            // sleeping.
            Fields.set(renderer, "lastFrameTime", System.currentTimeMillis() - 300);
            renderer.onDrawFrame(null);
            float next = Fields.get(renderer, "rotationImpulse");
            assertTrue(next < impulse);
            impulse = next;
        }
        // After three such frames the impulse is exactly the resting spin of 4 again.
        assertEquals(4, impulse, 0);
    }
}
