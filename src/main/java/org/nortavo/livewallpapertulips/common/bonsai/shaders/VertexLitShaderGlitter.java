/*
 * Trunk variant of the vertex-lit shader with sparkles. The vertex stage keeps the parent's
 * lighting and also passes view-space and object-space position, and the fragment stage adds a
 * glitter term to the lit texture colour. It declares no new uniforms, so the parent's handles
 * cover it.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public class VertexLitShaderGlitter extends VertexLitShader {

  @Override
  protected void fillCode() {
  	// vViewVec here applies the full 4x4 view_matrix to rm_Vertex, so it includes the view
  	// translation.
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
  			+ "varying vec4 vDiffuseColor;\n"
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
  			+ "   vDiffuseColor = mix(ambient, diffuse, d * diffuseCoef);\n\n"
  			
  			+ "   vViewVec = (view_matrix * rm_Vertex).xyz;\r\n"
  			+ "   vTexCoord = vec2(rm_TexCoord0);\n"
  			+ "   vObjPos = rm_Vertex.xyz;\r\n"
  			+ "}\n";
  	
  	// The base texture's red channel offsets the fract pattern. The sum of fract*(1-fract) over
  	// xyz must fall below 0.1 for any sparkle; at a sum of 0.05, glitter is 0.5, which adds 0.375
  	// to every channel.
  	fragmentShaderCode =
  			"precision mediump float;\n"
  			+ "uniform sampler2D baseMap;\n"
  			+ "varying vec2 vTexCoord;\n"
  			+ "varying vec4 vDiffuseColor;\n"
  			+ "varying vec3 vViewVec;\n"
  			+ "varying vec3 vObjPos;\n"
  			+ "void main(void)\n"
  			+ "{\n"
  			+ "    vec4 colorDiffuse = texture2D(baseMap, vTexCoord);\n"
  			+ "    float noisy = colorDiffuse.x;\n"
  			+ "    vec3 fp = vec3(fract(2.7 * vObjPos + 3.0 * noisy + 0.1 * vViewVec));\n"
  			+ "    fp *= (1.0 - fp);\n"
  			+ "    float glittering = clamp(1.0 - 10.0 * (fp.x + fp.y + fp.z), 0.0, 1.0);\n"
  			+ "    gl_FragColor = vDiffuseColor * colorDiffuse + 0.75 * glittering;\n"
  			+ "}\n";
  	
  }
  
  @Override
  protected void fillUniformsAttributes() {
  	// Only defers to the parent, because the extra varyings need no handles.
  	super.fillUniformsAttributes();
  }

}
