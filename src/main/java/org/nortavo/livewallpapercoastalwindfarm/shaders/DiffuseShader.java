/*
 * Defines the basic textured shader: vertices are transformed by one matrix and each fragment
 * takes the texel at the interpolated coordinate. Handles are kept in protected fields so
 * subclasses can read them, and the diffuse subclasses build on fillCode and
 * fillUniformsAttributes by calling them first.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class DiffuseShader extends BaseShader implements IDiffuseShader {
	protected int view_proj_matrix;
	protected int rm_Vertex;
	protected int rm_TexCoord0;
	protected int sTexture;
	
	@Override
	protected void fillCode() {
		// GLSL names here are the same strings that fillUniformsAttributes passes to getUniform
		// and getAttrib, so renaming one side requires renaming the other.
		vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
			"attribute vec4 rm_Vertex;\n" +
			"attribute vec2 rm_TexCoord0;\n" +
			"varying vec2 vTextureCoord;\n" +
			"\n" +
			"void main() {\n" +
			"  gl_Position = view_proj_matrix * rm_Vertex;\n" +
			"  vTextureCoord = rm_TexCoord0;\n" +
			"}";

		fragmentShaderCode = "precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
	        "uniform sampler2D sTexture;\n" +
	        "\n" +
	        "void main() {\n" +
	        "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
	        "}";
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
}
