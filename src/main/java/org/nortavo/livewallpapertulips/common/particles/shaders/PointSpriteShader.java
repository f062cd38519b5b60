/*
 * Gives the simplest point program: one position attribute through one matrix, a fixed size of one
 * pixel and white output, plus lookups for those two handles. Subclasses that call
 * super.fillUniformsAttributes() rely on their own GLSL keeping the names aPosition and uMvp.
 */
package org.nortavo.livewallpapertulips.common.particles.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws each vertex as a white point.
 */
public class PointSpriteShader extends BaseShader {
    private int aPosition;
    private int uMvp;

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "uniform mat4 uMvp;\n"
                + "attribute vec4 aPosition;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_Position = uMvp * aPosition;\n"
                + "  gl_PointSize = 1.0;\n"
                + "}";

        fragmentShaderCode =
                "precision mediump float;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = vec4(1.0);\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        aPosition = getAttrib("aPosition");
        uMvp = getUniform("uMvp");
    }

    public int getaPosition() {
        return aPosition;
    }

    public int getuMvp() {
        return uMvp;
    }
}
