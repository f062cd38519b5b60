/*
 * Textured, unlit shader. The vertex stage multiplies each position by one matrix and passes the
 * texture coordinate on, and the fragment stage outputs the sampled texture colour unchanged.
 * fillCode supplies the sources, fillUniformsAttributes looks up the locations behind the getters,
 * and drawModel uses those locations to draw an indexed triangle model with the renderer's MVP
 * matrix.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

/**
 * Стандартный шейдер, идеально подходит для обычного статичного объекта с диффузной текстурой.
 *
 */
public class DiffuseShader extends BaseShader implements IDiffuseShader, IDrawableShader {

    /**
     * These fields hold GL locations named after the GLSL identifiers used to look them up, and
     * they stay 0 until fillUniformsAttributes runs.
     */
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int sTexture;

    @Override
    protected void fillCode() {
        // The identifiers in these strings must match the names passed to getUniform and getAttrib
        // below, or those lookups fail.
        vertexShaderCode
                = "uniform mat4 view_proj_matrix;\n"
                + "attribute vec4 rm_Vertex;\n"
                + "attribute vec2 rm_TexCoord0;\n"
                + "varying vec2 vTextureCoord;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_Position = view_proj_matrix * rm_Vertex;\n"
                + "  vTextureCoord = rm_TexCoord0;\n"
                + "}";

        // The precision line is required because GLSL ES fragment shaders have no default float
        // precision.
        fragmentShaderCode =
                "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
    }

    @Override
    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    @Override
    public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    @Override
    public int getSTexture() {
        return sTexture;
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float translateX, float translateY, float translateZ, float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ) {
        model.bindBuffers();
        GLES20.glEnableVertexAttribArray(getRm_Vertex());
        GLES20.glEnableVertexAttribArray(getRm_TexCoord0());
        GLES20.glVertexAttribPointer(getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, 12);
        // The matrix is computed and uploaded on every call, so each model is drawn with its own
        // translation, rotation and scale.
        renderer.calculateMVPMatrix(translateX, translateY, translateZ, rotateX, rotateY, rotateZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }
}
