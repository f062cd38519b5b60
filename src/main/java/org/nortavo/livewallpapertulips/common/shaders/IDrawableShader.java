package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

/**
 * A shader that draws a whole model through a renderer's matrices.
 */
public interface IDrawableShader {
    void drawModel(RendererWithExposedMethods renderer, FullModel model, float translateX, float translateY, float translateZ,
                   float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ);
}
