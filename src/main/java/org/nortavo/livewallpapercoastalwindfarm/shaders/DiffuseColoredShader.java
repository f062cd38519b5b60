/*
 * Reuses the plain diffuse vertex stage and swaps in a fragment stage that multiplies the sampled
 * texel by a color uniform, with no alpha test, then adds that uniform's handle to the inherited
 * ones.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

public class DiffuseColoredShader extends DiffuseShader implements IDiffuseShader {
	private int color;
	
	@Override
	protected void fillCode() {
		super.fillCode();
		
		// Assigned after super.fillCode() so it overrides the inherited fragment source while the
		// inherited vertex source stays.
		fragmentShaderCode = "precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
	        "uniform sampler2D sTexture;\n" +
	        "uniform vec4 color;\n" +
	        "\n" +
	        "void main() {\n" +
	        "  gl_FragColor = color * texture2D(sTexture, vTextureCoord);\n" +
	        "}";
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
