/*
 * Colours a model by mixing two uniform colours per vertex, weighted by one float attribute, and
 * fills its triangles with the interpolated result, with no texture. The caller sets color0 and
 * color1 through their locations and makes the program current. drawVignette then sets the
 * position and weight attributes and uploads the renderer's orthographic matrix rather than a
 * per-object transform.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

/**
 * Шейдер, раскрашивающий модель градиентом между двумя цветами по вершинному атрибуту aAO.
 *
 */
public class VertexVignetteShader extends BaseShader {

    /**
     * These are GL locations, and they stay 0 until fillUniformsAttributes runs.
     */
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_AO;
    private int color0;
    private int color1;

    @Override
    protected void fillCode() {
        // mix gives color0 at aAO 0 and color1 at 1, so aAO 0.25 between black and white gives a
        // grey of 0.25. The colour is computed per vertex and then interpolated.
        vertexShaderCode
                = "uniform mat4 view_proj_matrix;\n"
                + "attribute vec4 rm_Vertex;\n"
                + "attribute highp float aAO;\n"
                + "\n"
                + "uniform vec4 color0;\n"
                + "uniform vec4 color1;\n"
                + "varying vec4 vAO;\n"
                + "void main() {\n"
                + "  gl_Position = view_proj_matrix * rm_Vertex;\n"
                + "  vAO = mix(color0, color1, aAO);\n"
                + "}";

        fragmentShaderCode =
                "precision mediump float;\n"
                + "varying vec4 vAO;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = vAO;\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        // The Java field rm_AO holds the location of the GLSL attribute aAO.
        rm_AO = getAttrib("aAO");
        color0 = getUniform("color0");
        color1 = getUniform("color1");
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRM_AO() {
        return rm_AO;
    }

    public int getColor0() {
        return color0;
    }

    public int getColor1() {
        return color1;
    }

    public void drawVignette(RendererWithExposedMethods renderer, FullModel model) {
        model.bindBuffers();
        GLES20.glEnableVertexAttribArray(getRm_Vertex());
        GLES20.glEnableVertexAttribArray(getRM_AO());
        // Vertices are 36 bytes (9 floats): position is floats 0 to 2, and the weight is float 8
        // at offset 32. The floats in between are not read here.
        GLES20.glVertexAttribPointer(getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 36, 0);
        GLES20.glVertexAttribPointer(getRM_AO(), 1, GLES20.GL_FLOAT, false, 36, 32);
        // No transform is applied, so model coordinates pass straight through the ortho
        // projection.
        GLES20.glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getOrthoMatrix(), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }
}
