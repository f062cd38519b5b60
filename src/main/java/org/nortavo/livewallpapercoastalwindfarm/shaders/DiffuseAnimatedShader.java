/*
 * Builds a textured shader that blends each vertex between two keyframe positions by the uniform
 * m, then stores the attribute and uniform handles and exposes them through the animated and
 * diffuse interfaces. fillCode supplies the GLSL source, and fillUniformsAttributes looks up
 * handles by the names that source declares. Callers feed the two position streams through
 * getRm_Vertex1 and getRm_Vertex2, set m through getM, and bind the texture through getSTexture.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class DiffuseAnimatedShader extends BaseShader implements IBaseAnimatedShader, IDiffuseShader {
	private int maPosition1Handle;
	private int maPosition2Handle;
	private int maTextureHandle;
	private int muMVPMatrixHandle;
	private int msTextureHandle;
	private int mMHandle;
	
	@Override
	protected void fillCode() {
		// mix(aPosition1, aPosition2, m) gives aPosition1 when m is 0 and aPosition2 when m is 1;
		// for example m = 0.25 places a vertex 75% of the way toward the first keyframe's value.
		vertexShaderCode = 
			"uniform highp mat4 uMVPMatrix;\n" +
			"attribute highp vec4 aPosition1;\n" +
			"attribute highp vec4 aPosition2;\n" +
			"uniform float m;\n" +
			"attribute highp vec2 aTextureCoord;\n" +
			"varying mediump vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMVPMatrix * mix(aPosition1, aPosition2, m);\n" +
			"  vTextureCoord = aTextureCoord;\n" +
			"}\n";
		fragmentShaderCode = 
			"precision mediump float;\n" +
			"varying mediump vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"  vec4 base = texture2D(sTexture, vTextureCoord);\n" +
			"  gl_FragColor = base;\n" +
			"}\n";
	}

	@Override
	protected void fillUniformsAttributes() {
		// Each string must match a name declared in fillCode exactly, or the stored handle will
		// not refer to that variable.
		maPosition1Handle = getAttrib("aPosition1");
		maPosition2Handle = getAttrib("aPosition2");
		maTextureHandle = getAttrib("aTextureCoord");
        muMVPMatrixHandle = getUniform("uMVPMatrix");
		msTextureHandle = getUniform("sTexture"); 
		mMHandle = getUniform("m"); 
	}

	@Override
	public int getRm_Vertex2() {
		return maPosition2Handle;
	}
	
	@Override
	public int getView_proj_matrix() {
		return muMVPMatrixHandle;
	}
	
	/**
	 * Returns the first keyframe's handle, the same one getRm_Vertex1 returns, so code that only
	 * knows IBaseShader binds positions to aPosition1.
	 */
	@Override
	public int getRm_Vertex() {
		return maPosition1Handle;
	}
	
	@Override
	public int getRm_Vertex1() {
		return maPosition1Handle;
	}
	
	@Override
	public int getRm_TexCoord0() {
		return maTextureHandle;
	}
	
	@Override
	public int getSTexture() {
		return msTextureHandle;
	}
	
	@Override
	public int getM() {
		return mMHandle;
	}

}
