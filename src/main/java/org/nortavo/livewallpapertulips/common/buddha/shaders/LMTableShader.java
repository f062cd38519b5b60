/*
 * Supplies the GLSL for a surface lit by a light map and keeps a handle for each declared uniform
 * and attribute. fillCode writes both stages, fillUniformsAttributes looks every name up, and the
 * getters hand those handles to callers, who set the matrix, the scale and both samplers.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * A light-mapped surface: the diffuse texture, tiled diffuseScale times over texcoord0, times the
 * light map over texcoord1.
 */
public class LMTableShader extends BaseShader {
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    private int sTexture;
    private int sLM;
    private int diffuseScale;

    @Override
    protected void fillCode() {
        // Only the diffuse coordinate is scaled: with diffuseScale 4, texcoord0 (0.5, 0.25)
        // becomes (2.0, 1.0), while the light map keeps texcoord1 as given and so covers the
        // surface once. A diffuseScale that is never set keeps GLSL's default of 0 and sends every
        // diffuse lookup to (0, 0).
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n"
                + "uniform float diffuseScale;\n"
                + "attribute vec4 rm_Vertex;\n"
                + "attribute vec2 rm_TexCoord0;\n"
                + "attribute vec2 rm_TexCoord1;\n"
                + "varying vec2 vTextureCoord;\n"
                + "varying vec2 vTextureCoordLM;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_Position = view_proj_matrix * rm_Vertex;\n"
                + "  vTextureCoord = rm_TexCoord0 * diffuseScale;\n"
                + "  vTextureCoordLM = rm_TexCoord1;\n"
                + "}";

        // The two texels multiply channel by channel, so a black light-map texel gives black
        // whatever the diffuse texture holds.
        fragmentShaderCode =
                "precision mediump float;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform sampler2D sLM;\n"
                + "varying vec2 vTextureCoord;\n"
                + "varying vec2 vTextureCoordLM;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord) * texture2D(sLM, vTextureCoordLM);\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Each string must match, letter for letter, a name declared in the GLSL above.
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        sTexture = getUniform("sTexture");
        sLM = getUniform("sLM");
        diffuseScale = getUniform("diffuseScale");
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_TexCoord1() {
        return rm_TexCoord1;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getsLM() {
        return sLM;
    }

    public int getDiffuseScale() {
        return diffuseScale;
    }
}
