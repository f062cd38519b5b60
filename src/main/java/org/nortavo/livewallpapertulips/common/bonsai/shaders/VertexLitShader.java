/*
 * Per-vertex lighting for the trunk: the vertex stage computes one blended colour from the light
 * direction and the normal, and the fragment stage multiplies it by the base texture. fillCode
 * supplies the GLSL. fillUniformsAttributes then looks up the uniforms and attributes named in it
 * and keeps the results in protected fields, which subclasses reuse and the getters expose.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class VertexLitShader extends BaseShader {
	protected int lightDir; public int getLightDir() { return lightDir; }
	protected int view_matrix; public int getView_matrix() { return view_matrix; }
	protected int view_proj_matrix; public int getView_proj_matrix() { return view_proj_matrix; }
	
  protected int diffuse; public int getDiffuse() { return diffuse; }
  protected int ambient; public int getAmbient() { return ambient; }
  
  /**
   * Attribute handles, resolved with getAttrib rather than getUniform, for position, one UV set
   * and the normal.
   */
  protected int rm_TexCoord0; public int getRm_TexCoord0() { return rm_TexCoord0; }
  protected int rm_Vertex; public int getRm_Vertex() { return rm_Vertex; }
  protected int rm_Normal; public int getRm_Normal() { return rm_Normal; }
  
  protected int baseMap; public int getBaseMap() { return baseMap; }
  protected int diffuseCoef; public int getDiffuseCoef() { return diffuseCoef; }
  protected int diffuseExponent; public int getDiffuseExponent() { return diffuseExponent; }

  @Override
  protected void fillCode() {
  	// The normal is transformed with w=0, so translation is ignored. Then d = pow(max(0, N·L),
  	// diffuseExponent) and the colour is mix(ambient, diffuse, d*diffuseCoef). For N·L=0.5,
  	// exponent 2 and coef 2, d=0.25 and the blend factor is 0.5, halfway between ambient and
  	// diffuse. Vertices facing away from the light clamp to d=0 and get pure ambient.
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
  			+ "}\n";
  	
  	fragmentShaderCode =        
  			"precision mediump float;\n"
        + "uniform sampler2D baseMap;\n"
        +  "\n"
        + "varying vec2 vTexCoord;\n"
    		+ "varying vec4 vDiffuseColor;\n\n"
    		
  			+ "void main(void)\n"
  			+ "{\n"
  			+ "   gl_FragColor = vDiffuseColor * texture2D(baseMap, vTexCoord);\n"
  			+ "}\n";

  }
  
  @Override
  protected void fillUniformsAttributes() {
  	// super runs first so the base class's lookups are kept; each name here must match a
  	// declaration in the strings that fillCode sets.
  	super.fillUniformsAttributes();
  	view_matrix = getUniform("view_matrix");
  	view_proj_matrix = getUniform("view_proj_matrix");
  	rm_Vertex = getAttrib("rm_Vertex");
  	rm_TexCoord0 = getAttrib("rm_TexCoord0");
  	rm_Normal = getAttrib("rm_Normal");
  	ambient = getUniform("ambient");
  	diffuse = getUniform("diffuse");
  	baseMap = getUniform("baseMap");
  	lightDir = getUniform("lightDir");
  	diffuseCoef = getUniform("diffuseCoef");
  	diffuseExponent = getUniform("diffuseExponent");
  }

}
