/*
 * Renders a textured mesh with alpha testing driven by a second texture: a fragment is kept only
 * when the red channel of sAlpha is at least 0.5, and it is then drawn with the unmodified color
 * from sTexture. The base texture's own alpha plays no part in the test. Handles are fetched after
 * the base class's setup and are exposed both through lower-case getters and through the
 * IEATShader interface methods, which return the same values.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class ExternalATShader extends BaseShader implements
		IEATShader {
	private int uMVPMatrix, aPosition, aTextureCoord, sTexture, sAlpha;
	
	public int getuMVPMatrix() {
		return uMVPMatrix;
	}

	public int getaPosition() {
		return aPosition;
	}

	public int getaTextureCoord() {
		return aTextureCoord;
	}

	public int getsTexture() {
		return sTexture;
	}

	public int getsAlpha() {
		return sAlpha;
	}

	@Override
	protected void fillCode() {
		vertexShaderCode = 
			"uniform highp mat4 uMVPMatrix;\n" +
			"attribute highp vec4 aPosition;\n" +
			"attribute highp vec2 aTextureCoord;\n" +
			"varying mediump vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMVPMatrix * aPosition;\n" +
			"  vTextureCoord = aTextureCoord;\n" +
			"}"; 
		// For example, an sAlpha red value of 0.49 discards the fragment, while 0.5 keeps it.
		fragmentShaderCode =
			"precision mediump float;\n" +
			"varying mediump vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"uniform sampler2D sAlpha;\n" +
			"void main() {\n" +
			" vec4 base = texture2D(sTexture, vTextureCoord);\n" +
			" if(texture2D(sAlpha, vTextureCoord).r < 0.5){ discard; }\n" +
			" else { gl_FragColor = base; }\n" +
			"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		// The base class's version runs before these lookups.
		super.fillUniformsAttributes();
		
		uMVPMatrix = getUniform("uMVPMatrix");
		aPosition = getAttrib("aPosition");
		aTextureCoord = getAttrib("aTextureCoord");
		sTexture = getUniform("sTexture"); 
		sAlpha = getUniform("sAlpha"); 
	}

	/**
	 * Returns the same handle as getsTexture, so either getter can be used.
	 */
	@Override
	public int getSTexture() {
		return sTexture;
	}

	@Override
	public int getView_proj_matrix() {
		return uMVPMatrix;
	}

	@Override
	public int getRm_Vertex() {
		return aPosition;
	}

	@Override
	public int getRm_TexCoord0() {
		return aTextureCoord;
	}

	@Override
	public int getSAlpha() {
		return sAlpha;
	}
	
}
