/*
 * Reuses the parent's vertex code, which sizes each sprite by distance, and swaps in a fragment
 * stage that multiplies the textured, coloured sprite by depthFade() from DEPTH_FADE_CODE.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.IDepthReadShader;

/**
 * Scaled coloured point sprites that fade out where they near the scene behind them.
 */
public class SoftPointSpriteScaledColoredShader extends PointSpriteScaledColoredShader implements IDepthReadShader {
    private int cameraRange;
    private int invViewportSize;
    private int transitionSize;
    private int sDepth;

    @Override
    protected void fillCode() {
        super.fillCode();
        // This is set after super.fillCode(), so it replaces the parent's fragment code while the
        // vertex code stays; highp runs the depth linearisation at high precision.
        fragmentShaderCode =
                "precision highp float;\n"
                + "uniform sampler2D tex0;\n"
                + "uniform vec4 color;\n"
                + DEPTH_FADE_CODE
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(tex0, gl_PointCoord) * color * depthFade();\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent keeps tex0, uThickness, color and the position and matrix handles, and these
        // four add the names declared in DEPTH_FADE_CODE.
        super.fillUniformsAttributes();
        cameraRange = getUniform("cameraRange");
        invViewportSize = getUniform("invViewportSize");
        transitionSize = getUniform("transitionSize");
        sDepth = getUniform("sDepth");
    }

    @Override
    public int getCameraRange() {
        return cameraRange;
    }

    @Override
    public int getInvViewportSize() {
        return invViewportSize;
    }

    @Override
    public int getTransitionSize() {
        return transitionSize;
    }

    @Override
    public int getsDepth() {
        return sDepth;
    }
}
