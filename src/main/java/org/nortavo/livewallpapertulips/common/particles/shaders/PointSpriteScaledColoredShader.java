/*
 * Replaces both stages of PointSpriteShader with code that sizes each point by its distance and
 * colours it from a texture. It keeps the names uMvp and aPosition, so the handles the parent
 * looks up still apply.
 */
package org.nortavo.livewallpapertulips.common.particles.shaders;

/**
 * Point sprites that shrink with distance: uThickness is a sprite's size in pixels 100 units from
 * the eye. Each shows the tex0 texture times color.
 */
public class PointSpriteScaledColoredShader extends PointSpriteShader {
    private int tex0;
    private int uThickness;
    private int color;

    @Override
    protected void fillCode() {
        // With uThickness 8, a point at w = 200 is drawn 4 pixels wide, and at w = 50 it is 16
        // pixels wide.
        vertexShaderCode =
                "uniform mat4 uMvp;\n"
                + "uniform float uThickness;\n"
                + "attribute vec4 aPosition;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_Position = uMvp * aPosition;\n"
                + "  gl_PointSize = uThickness * 100.0 / gl_Position.w;\n"
                + "}";

        // gl_PointCoord runs from 0 to 1 across the sprite, so the whole tex0 image maps onto each
        // point.
        fragmentShaderCode =
                "precision mediump float;\n"
                + "uniform sampler2D tex0;\n"
                + "uniform vec4 color;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(tex0, gl_PointCoord) * color;\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        tex0 = getUniform("tex0");
        uThickness = getUniform("uThickness");
        color = getUniform("color");
    }

    public int getTex0() {
        return tex0;
    }

    public int getuThickness() {
        return uThickness;
    }

    public int getColor() {
        return color;
    }
}
