/*
 * Supplies the GLSL for a light-mapped surface and keeps a handle for each of its uniforms and
 * attributes. fillCode fills the two source strings, and fillUniformsAttributes looks each input
 * up by name through getUniform and getAttrib, so every name passed there must match a declaration
 * in those strings. Each handle sits in a protected field with a public getter for the caller that
 * binds data.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Light-mapped surface: the light map blends ambient towards diffuse, and the result tints baseMap.
 */
public class LightmapShader extends BaseShader {
	protected int view_proj_matrix; public int getView_proj_matrix() { return view_proj_matrix; }
	protected int rm_Vertex; public int getRm_Vertex() { return rm_Vertex; }
	protected int rm_TexCoordLm; public int getRm_TexCoordLm() { return rm_TexCoordLm; }
	protected int rm_TexCoordDiffuse; public int getRm_TexCoordDiffuse() { return rm_TexCoordDiffuse; }
	protected int baseMap; public int getBaseMap() { return baseMap; }
	protected int lightMap; public int getLightMap() { return lightMap; }
	protected int diffuse; public int getDiffuse() { return diffuse; }
	protected int ambient; public int getAmbient() { return ambient; }

  @Override
  protected void fillCode() {
  	// Both texture coordinate sets pass through unchanged, and only the position is transformed,
  	// so view_proj_matrix must already carry any model transform.
  	vertexShaderCode =
  			"uniform mat4 view_proj_matrix;\n\n"

  			+ "varying vec2 vTexCoord;\n"
  			+ "varying vec2 vTexCoordLm;\n\n"

  			+ "attribute vec2 rm_TexCoordLm;\n"
  			+ "attribute vec2 rm_TexCoordDiffuse;\n"
  			+ "attribute vec4 rm_Vertex;\n\n"

  			+ "void main(void)\n"
  			+ "{\n"
  			+ "   gl_Position = view_proj_matrix * rm_Vertex;\n"
  			+ "   vTexCoordLm = rm_TexCoordLm;\n"
  			+ "   vTexCoord = rm_TexCoordDiffuse;\n"
  			+ "}\n";

  	// Only the red channel of the light map is read: r = 0.25 gives 0.75 × ambient + 0.25 ×
  	// diffuse, and that colour, alpha included, multiplies the base texel.
  	fragmentShaderCode =
  			"precision mediump float;\n"
  			+ "uniform sampler2D baseMap;\n"
  			+ "uniform sampler2D lightMap;\n"
  			+ "uniform vec4 diffuse;\n"
  			+ "uniform vec4 ambient;\n"
  			+ "varying vec2 vTexCoord;\n"
  			+ "varying vec2 vTexCoordLm;\n\n"

  			+ "void main(void)\n"
  			+ "{\n"
  			+ "    vec4 lmColor = texture2D(lightMap, vTexCoordLm);\n"
  			+ "    gl_FragColor = mix(ambient, diffuse, lmColor.r) * texture2D(baseMap, vTexCoord);\n"
  			+ "}\n";
  }

  @Override
  protected void fillUniformsAttributes() {
  	// Keeps whatever handles the base class looks up before adding this shader's own.
  	super.fillUniformsAttributes();
  	view_proj_matrix = getUniform("view_proj_matrix");
  	rm_Vertex = getAttrib("rm_Vertex");
  	rm_TexCoordLm = getAttrib("rm_TexCoordLm");
  	rm_TexCoordDiffuse = getAttrib("rm_TexCoordDiffuse");
  	baseMap = getUniform("baseMap");
  	lightMap = getUniform("lightMap");
  	diffuse = getUniform("diffuse");
  	ambient = getUniform("ambient");
  }

}
