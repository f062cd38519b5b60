/*
 * Extends the morphing textured shader with a fragment stage that drops texels whose alpha is
 * below 0.5 and tints the rest by a color uniform, then looks up that uniform's handle.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

public class DiffuseATColoredAnimatedShader extends DiffuseAnimatedShader {
	private int color;
	
	@Override
	protected void fillCode() {
		super.fillCode();

		// This replaces the fragment source that super.fillCode() set, so the super call must come
		// first; for example a texel with alpha 0.4 is discarded, while (1,1,1,1) with color
		// (0.5,0.5,0.5,1) gives (0.5,0.5,0.5,1).
		fragmentShaderCode = 
			"precision mediump float;\n" +
			"varying mediump vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"uniform vec4 color;\n" +
			"void main() {\n" +
			"  vec4 base = texture2D(sTexture, vTextureCoord);\n" +
			"  if(base.a < 0.5) {\n" +
			"    discard;\n" +
			"  } else {\n" +
			"    gl_FragColor = base * color;\n" +
			"  }\n" +
			"}\n";
	}
	
	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		color = getUniform("color");
	}

	public int getColor() {
		return color;
	}
}
