/*
 * Supplies the GLSL for light shafts and keeps a handle for each declared input. fillCode writes
 * both stages, and fillUniformsAttributes looks every name up. Callers set view_matrix as well as
 * view_proj_matrix, because the facing term is worked out in view space.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Light shafts: the texture tinted by shaftColor, fading out as a shaft turns edge-on to the eye.
 */
public class LightShaftShader extends BaseShader {
    private int view_matrix;
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_Normal;
    private int diffuseMap;
    private int shaftColor;

    @Override
    protected void fillCode() {
        // In view space the eye sits at the origin, so the negated vertex position points towards
        // it, and the normal uses w = 0 to drop translation. abs() makes both faces of a shaft
        // count alike: a shaft facing the eye gives 1, an edge-on one gives 0, and a normal 60
        // degrees off the eye direction gives 0.5.
        vertexShaderCode =
                "uniform mat4 view_matrix;\n"
                + "uniform mat4 view_proj_matrix;\n"
                + "attribute vec4 rm_Vertex;\n"
                + "attribute vec2 rm_TexCoord0;\n"
                + "attribute vec3 rm_Normal;\n"
                + "varying vec2 vTextureCoord;\n"
                + "varying float vFacing;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_Position = view_proj_matrix * rm_Vertex;\n"
                + "  vTextureCoord = rm_TexCoord0;\n"
                + "  vec3 normal = normalize((view_matrix * vec4(rm_Normal, 0.0)).xyz);\n"
                + "  vec3 toEye = normalize(-(view_matrix * rm_Vertex).xyz);\n"
                + "  vFacing = abs(dot(normal, toEye));\n"
                + "}";

        // vFacing scales alpha as well as colour, so an edge-on fragment outputs all zeros.
        fragmentShaderCode =
                "precision mediump float;\n"
                + "uniform sampler2D diffuseMap;\n"
                + "uniform vec4 shaftColor;\n"
                + "varying vec2 vTextureCoord;\n"
                + "varying float vFacing;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(diffuseMap, vTextureCoord) * shaftColor * vFacing;\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Each name must match a declaration in the GLSL above.
        view_matrix = getUniform("view_matrix");
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Normal = getAttrib("rm_Normal");
        diffuseMap = getUniform("diffuseMap");
        shaftColor = getUniform("shaftColor");
    }

    public int getView_matrix() {
        return view_matrix;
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

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getDiffuseMap() {
        return diffuseMap;
    }

    public int getShaftColor() {
        return shaftColor;
    }
}
