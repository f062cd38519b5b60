/*
 * Trunk shader that blends a snow texture over the bark on upward-facing surfaces and adds sparkle
 * to the snow. The vertex stage computes the parent's lighting plus a per-vertex snow weight from
 * the normal. The fragment stage adds per-texel noise from the snow texture, then uses the
 * combined weight both to mix the two textures and to scale the glitter. snowScale and snowMap are
 * the two handles added to the parent's lookups.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public class VertexLitSnowShader extends VertexLitShader {
	/**
	 * Handle for a vec2 uniform, so the snow coordinates are tiled separately in u and v.
	 */
	protected int snowScale; public int getSnowScale() { return snowScale; }
	protected int snowMap; public int getSnowMap() { return snowMap; }

  @Override
  protected void fillCode() {
  	// vSnowAmount uses the object-space normal z, not the view-space one: z=0.25 gives 1.0^3=1,
  	// z=0.2 gives 0.512, and any z at or below zero gives 0.
  	vertexShaderCode =
  			"// vertex-lit for trunk\n"
  			+ "// ambient = RGBA 206, 206, 205, 255\n"
  			+ "// diffuse = RGBA 105, 125, 152, 255\n"
  			+ "// lightDir - normalized light direction\n"
  			+ "// lightDir = 0.57735, -0.57735, -0.57735, 0.0\n\n"
  			
  			+ "uniform vec4 lightDir;\n"
  			+ "uniform mat4 view_matrix;\n"
  			+ "uniform mat4 view_proj_matrix;\n"
  			+ "uniform vec4 diffuse;\n"
  			+ "uniform vec4 ambient;\n"
  			+ "uniform float diffuseCoef;\n"
  			+ "uniform float diffuseExponent;\n"
  			+ "uniform vec2 snowScale;\n\n"
  			
  			+ "varying vec2 vTexCoord;\n"
  			+ "varying vec2 vTexCoordSnow;\n"
  			+ "varying vec4 vDiffuseColor;\n"
  			+ "varying float vSnowAmount;\n"
  			+ "varying vec3 vViewVec;\r\n"
  			+ "varying vec3 vObjPos;\r\n\n"
  			
  			+ "attribute vec2 rm_TexCoord0;\n"
  			+ "attribute vec4 rm_Vertex;\n"
  			+ "attribute vec3 rm_Normal;\n\n"
  			
  			+ "void main(void)\n"
  			+ "{\n"
  			+ "   gl_Position = view_proj_matrix * rm_Vertex;\n\n"
  			
  			+ "   vec3 vLightVec = (view_matrix * lightDir).xyz;\n"
  			+ "   vec3 vNormal = normalize( view_matrix * vec4(rm_Normal, 0.0)).xyz;\n"
  			+ "   float d = pow(max(0.0, dot(normalize(vNormal), normalize(vLightVec))), diffuseExponent);\n"
  			+ "   vDiffuseColor = mix(ambient, diffuse, d * diffuseCoef);\n"
  			+ "   vSnowAmount = clamp(pow(max(rm_Normal.z * 4.0, 0.0), 3.0), 0.0, 1.0);\n"
  			+ "   vViewVec = (view_matrix * rm_Vertex).xyz;\r\n\n"
  			+ "   vTexCoord = vec2(rm_TexCoord0);\n"
  			+ "   vTexCoordSnow = vec2(rm_TexCoord0) * snowScale;"
  			+ "   vObjPos = rm_Vertex.xyz;\r\n"
  			+ "}\n";
  	
  	// randomTransition is zero for a snow red of 1/3 or less and 1 at red 1 (0.8 gives about
  	// 0.007), so only bright texels push snow onto steeper faces. smoothstep then maps a combined
  	// weight from 0.3 to 0.55 onto 0 to 1. Glitter needs the fract sum below 1/15 and is scaled by
  	// that weight, so bare bark shows none.
  	fragmentShaderCode =
  			"precision mediump float;\n"
  			+ "uniform sampler2D baseMap;\n"
  			+ "uniform sampler2D snowMap;\n"
  			+ "varying vec2 vTexCoord;\n"
  			+ "varying vec4 vDiffuseColor;\n"
  			+ "varying float vSnowAmount;\n"
  			+ "varying vec3 vViewVec;\n"
  			+ "varying vec3 vObjPos;\n"
  			+ "varying vec2 vTexCoordSnow;\n"
  			+ "void main(void)\n"
  			+ "{\n"
  			+ "    vec4 colorDiffuse = texture2D(baseMap, vTexCoord);\n"
  			+ "    vec4 colorSnow = texture2D(snowMap, vTexCoordSnow);\n"
  			+ "    //float noisy = texture2D(snowMap, vTexCoordSnow * 1.0).x;\n"
		  	+ "    float noisy = colorSnow.x;\n"
  			+ "    vec3 fp = vec3(fract(0.7 * vObjPos + 2.0 * noisy + 0.03 * vViewVec));\n"
  			+ "    fp *= (1.0 - fp);\n"
  			+ "    float glittering = clamp(1.0 - 15.0 * (fp.x + fp.y + fp.z), 0.0, 1.0);\n"
  			+ "    float randomTransition = pow(max(colorSnow.r * 1.5 - 0.5, 0.0), 14.0);\n"
  			+ "    float snowAmount = smoothstep(0.3, 0.55, vSnowAmount + randomTransition);\n"
  			+ "    gl_FragColor = vDiffuseColor * mix(colorDiffuse, colorSnow, snowAmount) + 0.5 * glittering * snowAmount;\n"
  			+ "}\n";
  	
  }
  
  @Override
  protected void fillUniformsAttributes() {
  	super.fillUniformsAttributes();
  	snowScale = getUniform("snowScale");
  	snowMap = getUniform("snowMap");
  }

}
