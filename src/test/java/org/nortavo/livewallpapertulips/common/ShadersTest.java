/*
 * Builds each shader class and checks that every location getter returns a found (non-negative)
 * location. It also checks that the draw helpers send a model's whole index count through a
 * WindfarmRenderer in one draw and leave the model matrix at the given position. Getters are found
 * by reflection, so a new getter is checked without changing the test.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.nortavo.GLTest;
import org.nortavo.livewallpapercoastalwindfarm.WindfarmRenderer;
import org.nortavo.livewallpapercoastalwindfarm.WindfarmWallpaperService;
import org.nortavo.livewallpapercoastalwindfarm.shaders.DiffuseATColoredAnimatedShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.DiffuseAnimatedShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.DiffuseColoredShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.ExternalATShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.WaterSurfaceShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.LightmapShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.LightmapSnowShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitLeavesShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitShaderGlitter;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitSnowShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.LMTableShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.SoftPointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.SphericalMapLMShader;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.LightShaftShader;
import org.nortavo.livewallpapertulips.common.shaders.SoftDiffuseColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;
import org.nortavo.stubs.ShadowGLES20;
import org.robolectric.Robolectric;

public class ShadersTest extends GLTest {

    @Test
    public void everyShaderFindsEachNameItLooksUpInItsOwnSource() throws Exception {
        // Shaders come from several packages; two classes are named DiffuseShader, hence the fully
        // qualified one.
        BaseShader[] shaders = {
                new VertexLitShader(), new VertexLitLeavesShader(), new VertexLitShaderGlitter(),
                new VertexLitSnowShader(), new LightmapShader(), new LightmapSnowShader(),
                new DiffuseShader(), new VertexVignetteShader(), new LightShaftShader(),
                new SoftDiffuseColoredShader(), new LMTableShader(), new SphericalMapLMShader(),
                new SoftPointSpriteScaledColoredShader(), new PointSpriteShader(),
                new PointSpriteScaledColoredShader(),
                new org.nortavo.livewallpapercoastalwindfarm.shaders.DiffuseShader(), new DiffuseColoredShader(),
                new DiffuseAnimatedShader(), new DiffuseATColoredAnimatedShader(), new ExternalATShader(),
                new WaterSurfaceShader(),
        };
        for (BaseShader shader : shaders) {
            int lookups = 0;
            // getMethods includes public inherited methods, so any public no-argument int getter
            // whose name starts with get is checked, BaseShader's included.
            for (Method getter : shader.getClass().getMethods()) {
                if (getter.getName().startsWith("get") && getter.getReturnType() == int.class
                        && getter.getParameterCount() == 0) {
                    lookups++;
                    int location = (int) getter.invoke(shader);
                    // GL reports a name it cannot find in a program as -1, so a negative value
                    // means a lookup failed; the message names the class and getter.
                    assertTrue(shader.getClass().getSimpleName() + "." + getter.getName(), location >= 0);
                }
            }
            // Requiring more than one checked getter keeps a shader from passing with nothing
            // checked.
            assertTrue(lookups > 1);
        }
    }

    @Test
    public void drawHelpersDrawTheModelThroughTheRenderer() {
        WindfarmWallpaperService wallpaper = Robolectric.setupService(WindfarmWallpaperService.class);
        WindfarmRenderer renderer = new WindfarmRenderer(wallpaper, wallpaper);
        FullModel sky = FullModel.loadModel(null, wallpaper, "models/sky");
        // drawModel takes the same nine transform values as calculateMVPMatrix: position (1, 2,
        // 3), no rotation, unit scale.
        new DiffuseShader().drawModel(renderer, sky, 1, 2, 3, 0, 0, 0, 1, 1, 1);
        // Exactly one draw, with the model's triangle count times 3.
        assertEquals(Collections.singletonList(sky.getNumIndeces() * 3), ShadowGLES20.draws);
        float[] model = renderer.getModelMatrix();
        // Entries 12 to 14 of a column-major matrix are its translation, so with no rotation and
        // unit scale they hold the position.
        assertArrayEquals(new float[]{1, 2, 3}, new float[]{model[12], model[13], model[14]}, 0);

        FullModel vignette = FullModel.loadModel(null, wallpaper, "models/vignette-round-vntao");
        ShadowGLES20.draws.clear();
        // drawVignette takes no transform and must still make exactly one draw of the whole model.
        new VertexVignetteShader().drawVignette(renderer, vignette);
        assertEquals(Collections.singletonList(vignette.getNumIndeces() * 3), ShadowGLES20.draws);
    }
}
