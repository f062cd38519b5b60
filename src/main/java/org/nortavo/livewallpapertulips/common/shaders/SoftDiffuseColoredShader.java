/*
 * Keeps DiffuseShader's vertex code and replaces its fragment stage with one that tints the
 * texture by color and multiplies the result by depthFade(). It then adds the colour and depth
 * uniform handles to those the parent looks up.
 */
package org.nortavo.livewallpapertulips.common.shaders;

/**
 * The diffuse texture times color, faded out where it nears the scene behind it (soft particles).
 */
public class SoftDiffuseColoredShader extends DiffuseShader implements IDepthReadShader {
    private int color;
    private int cameraRange;
    private int invViewportSize;
    private int transitionSize;
    private int sDepth;

    @Override
    protected void fillCode() {
        super.fillCode();
        // This needs the parent's vertex code to write a varying named vTextureCoord. With
        // cameraRange (1, 1000), linear depth runs from 0.001 at the near plane to 1 at the far
        // one, so with transitionSize 0.01 a fragment 0.005 in front of the scene keeps half its
        // colour and alpha.
        fragmentShaderCode =
                "precision highp float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform vec4 color;\n"
                + DEPTH_FADE_CODE
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord) * color * depthFade();\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        color = getUniform("color");
        cameraRange = getUniform("cameraRange");
        invViewportSize = getUniform("invViewportSize");
        transitionSize = getUniform("transitionSize");
        sDepth = getUniform("sDepth");
    }

    public int getColor() {
        return color;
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
