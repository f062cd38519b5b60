/*
 * Alpha-tested variant of the vertex-lit shader for leaves. The vertex stage repeats the parent's
 * per-vertex lighting, and the fragment stage also samples alphaMap and discards pixels where it
 * is dark. Only alphaMap is added to the parent's handle lookups, which run first through super.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public class VertexLitLeavesShader extends VertexLitShader {
	/**
	 * Handle of the sampler uniform for the cutout mask; like baseMap it has to be pointed at a
	 * texture unit before drawing.
	 */
	protected int alphaMap; public int getAlphaMap() { return alphaMap; }

  @Override
  protected void fillCode() {
  	vertexShaderCode =
			  "// this is for leaves. same as vertex-lit for trunk, but with removed multiplication by 2.0 for subtle shadows\n"
  			+ "// multiplication can be uncommented and adjusted to 1.5 etc.\n\n"
  			+ "// alphaMap added\n\n"
			  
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
        + "uniform float diffuseExponent;\n\n"
        
  			+ "varying vec2 vTexCoord;\n"
  			+ "varying vec4 vDiffuseColor;\n\n"
  			
        + "attribute vec2 rm_TexCoord0;\n"
    		+ "attribute vec4 rm_Vertex;\n"
    		+ "attribute vec3 rm_Normal;\n\n"
    		    
  			+ "void main(void)\n"
  			+ "{\n"
  			+ "   gl_Position = view_proj_matrix * rm_Vertex;\n\n"
  			
  			+ "   vec3 vLightVec = (view_matrix * lightDir).xyz;\n"
  			+ "   vec3 vNormal = normalize( view_matrix * vec4(rm_Normal, 0.0)).xyz;\n"
  			+ "   float d = pow(max(0.0, dot(normalize(vNormal), normalize(vLightVec))), diffuseExponent);\n"
  			+ "   vDiffuseColor = mix(ambient, diffuse, d * diffuseCoef);\n\n"
  			
  			+ "   vTexCoord = vec2(rm_TexCoord0);\n"
  			+ "}";
  	
  	// Cutout test: a texel whose alphaMap red is below 0.5 is discarded, so 0.49 leaves a hole and
  	// 0.5 draws. The colour is written before the test, but discard drops it.
  	fragmentShaderCode =
  			"precision mediump float;\n"
        + "uniform sampler2D baseMap;\n"
        + "uniform sampler2D alphaMap;\n\n"

        + "varying vec2  vTexCoord;\n"
    		+ "varying vec4 vDiffuseColor;\n\n"
    		
  			+ "void main(void)\n"
  			+ "{\n"
  			+ "   gl_FragColor = vDiffuseColor * texture2D(baseMap, vTexCoord);\n"
  			+ "   if(texture2D(alphaMap, vTexCoord).r < 0.5) {discard;}\n"
  			+ "}";

  }
  
  @Override
  protected void fillUniformsAttributes() {
  	// Calling super first keeps every handle from VertexLitShader, since this vertex code declares
  	// the same names.
  	super.fillUniformsAttributes();
  	alphaMap = getUniform("alphaMap");
  }

}
