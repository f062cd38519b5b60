/*
 * Builds GLSL for snow lit by a baked lightmap, with sparkles drawn on top, and adds two uniform
 * handles to the parent's lookups. Each name passed to getUniform must match a declaration in the
 * strings that fillCode sets.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public class LightmapSnowShader extends LightmapShader {
	/**
	 * The shader declares this uniform as a mat3, so the caller must upload a 3x3 matrix, unlike
	 * the 4x4 view_matrix of VertexLitShader.
	 */
	protected int view_matrix;
	public int getView_matrix() { return view_matrix; }
	protected int diffuseScale;
	public int getDiffuseScale() { return diffuseScale; }

	@Override
	protected void fillCode() {
		// diffuseScale tiles only the base texture coordinates; the lightmap coordinates pass
		// through unscaled.
		vertexShaderCode =
			  "uniform mat4 view_proj_matrix;\n"
  		+ "uniform mat3 view_matrix;\n\n"

			+ "varying vec2  vTexCoord;\n"
			+ "varying vec2  vTexCoordLm;\n"
			+ "varying vec3  vViewVec;\n"
			+ "varying vec3  vObjPos;\n\n"

			+ "attribute vec2 rm_TexCoordLm;\n"
			+ "attribute vec2 rm_TexCoordDiffuse;\n"
			+ "attribute vec4 rm_Vertex;\n"
			+ "uniform float diffuseScale;\n\n"

			+ "void main(void)\n"
			+ "{\n"
			+ "   gl_Position = view_proj_matrix * rm_Vertex;\n"
			+ "   vTexCoordLm = rm_TexCoordLm;\n"
			+ "   vTexCoord = rm_TexCoordDiffuse * diffuseScale;\n"
			+ "   vViewVec = view_matrix * rm_Vertex.xyz;\n"
			+ "   vObjPos = rm_Vertex.xyz;\n"
			+ "}\n";

		// Lightmap red r feeds mix(ambient, diffuse, r*2), so r=0.5 gives exactly diffuse and a
		// higher r extrapolates past it. Glitter needs the sum of fract*(1-fract) below 1/11. It
		// is weighted by pow(1.35 - lm, 22), which is 1 at lm=0.35 and falls toward zero as lm
		// nears 1.
		fragmentShaderCode =
			  "precision mediump float;\n"
			+ "uniform sampler2D baseMap;\n"
			+ "uniform sampler2D lightMap;\n"
			+ "uniform vec4 diffuse;\n"
			+ "uniform vec4 ambient;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "varying vec2 vTexCoordLm;\n"
			+ "varying vec3 vViewVec;\n"
			+ "varying vec3 vObjPos;\n\n"

			+ "void main(void)\n"
			+ "{\n"
			+ "    vec4 lmColor = texture2D(lightMap, vTexCoordLm);\n"
			+ "    vec4 finalColor = mix(ambient, diffuse, lmColor.r * 2.0);\n"
			+ "    vec4 baseColor = texture2D(baseMap, vTexCoord);\n"
			+ "    //float noisy = texture2D(baseMap, vTexCoord * 1.01).x;\n"
		  + "    float noisy = baseColor.x;\n"
			+ "    vec3 fp = vec3(fract(2.7 * vObjPos + 5.0 * noisy + 0.15 * vViewVec));\n"
			+ "    fp *= (1.0 - fp);\n"
			+ "    float glitter = clamp(1.0 - 11.0 * (fp.x + fp.y + fp.z), 0.0, 1.0);\n"
			+ "    float glittering = glitter;// * pow(specBase, 1.5);\n"
			+ "    gl_FragColor = finalColor * baseColor + 0.75 * glittering * pow(1.35 - lmColor.x, 22.0);\n"
			+ "    //gl_FragColor = vec4(pow(1.35 - lmColor.x, 22.0));\n"
			+ "    //gl_FragColor *= 0.001; gl_FragColor += vec4(vViewVec.x, vViewVec.y, vViewVec.z, 1.0);\n"
			+ "    //gl_FragColor = vec4(noisy);\n"
			+ "    //gl_FragColor *= 0.001; gl_FragColor += vec4(glittering);\n"
			+ "}\n";
	}

  @Override
  protected void fillUniformsAttributes() {
  	super.fillUniformsAttributes();
  	view_matrix = getUniform("view_matrix");
  	diffuseScale = getUniform("diffuseScale");
  }

}
