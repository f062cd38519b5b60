/*
 * Draws the water surface by sampling a reflection texture at a projected position shifted by two
 * scrolling normal-map samples, adding a faint highlight, and blending toward a fog color with
 * distance. fillCode supplies the GLSL, and fillUniformsAttributes looks up every attribute and
 * uniform handle by the names that GLSL declares. The getters return those handles so that
 * rendering code can set matrices, time, bump scales and velocities, fog and fade values, and bind
 * the two samplers before drawing.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class WaterSurfaceShader extends BaseShader {
	private int vertex;
	private int aTextureCoord;
	private int o2v_projection;
	private int time;
	private int o2v_projection_reflection;
	private int BUMP_SCALE0;
	private int BUMP_SCALE1;
	private int BUMP_VELOCITY0;
	private int BUMP_VELOCITY1;
	private int WAVE_DISTORTION;
	private int reflection_sampler;
	private int normal;
	private int normalOffset;
	private int fogDistance;
	private int fogStartDistance;
	private int fogColor;
	private int distortionFadeDist;
	private int distortionFadeThreshold;
	private int view_matrix;
	
	/**
	 * Each getter returns a location handle, not the value itself.
	 */
	public int getWAVE_DISTORTION() {
		return WAVE_DISTORTION;
	}
	public int getVertex() {
		return vertex;
	}
	public int getaTextureCoord() {
		return aTextureCoord;
	}
	public int getO2v_projection() {
		return o2v_projection;
	}
	public int getTime() {
		return time;
	}
	public int getO2v_projection_reflection() {
		return o2v_projection_reflection;
	}
	public int getBUMP_SCALE0() {
		return BUMP_SCALE0;
	}
	public int getBUMP_SCALE1() {
		return BUMP_SCALE1;
	}
	public int getBUMP_VELOCITY0() {
		return BUMP_VELOCITY0;
	}
	public int getBUMP_VELOCITY1() {
		return BUMP_VELOCITY1;
	}
	public int getReflection_sampler() {
		return reflection_sampler;
	}
	public int getNormal() {
		return normal;
	}
	public int getNormalOffset() {
		return normalOffset;
	}
	public int getFogDistance() {
		return fogDistance;
	}
	public int getFogStartDistance() {
		return fogStartDistance;
	}
	public int getFogColor() {
		return fogColor;
	}
	public int getDistortionFadeDist() {
		return distortionFadeDist;
	}
	public int getDistortionFadeThreshold() {
		return distortionFadeThreshold;
	}
	public int getView_matrix() {
		return view_matrix;
	}

	@Override
	protected void fillCode() {
		// Both texture coordinate sets are aTextureCoord * scale + time * velocity; for example
		// (0.5,0.5) with scale (4,4), velocity (0.01,0) and time 10 gives (2.1,2.0). Positions are
		// projected with z forced to 0, but the fog distance uses the full vertex through
		// view_matrix. Fog is clamp((dist - fogStartDistance) / fogDistance): with start 10,
		// distance 40 and dist 30 it is 0.5. Fade is distortionFadeThreshold minus clamp(dist /
		// distortionFadeDist), then scaled by WAVE_DISTORTION: with threshold 1, fade distance 100
		// and dist 25 it is 0.75 * WAVE_DISTORTION, so distortion shrinks farther away.
		vertexShaderCode = 
	         "attribute vec4 vertex;\n" +
	         "attribute vec2 aTextureCoord;\n" +
	         "\n" +
	         "uniform mat4 o2v_projection;\n" +
	         "uniform float time;\n" +
	         "uniform mat4 o2v_projection_reflection;\n" +
	         "uniform mat4 view_matrix;\n" +
	         "\n" +
	         "varying vec2 vTextureCoord0;\n" +
	         "varying vec2 vTextureCoord1;\n" +
	         "varying vec4 vClipReflection;\n" +
	         "varying float vFogAmount;\n" +
	         "varying float vFadeAmount;\n" +
	         "\n" +
	         "uniform vec2 BUMP_SCALE0;\n" +
	         "uniform vec2 BUMP_SCALE1;\n" +
	         "uniform vec2 BUMP_VELOCITY0;\n" +
	         "uniform vec2 BUMP_VELOCITY1;\n" +
	         "uniform float WAVE_DISTORTION;\n" +
	         "\n" +
	         "uniform float fogDistance;\n" +
	         "uniform float fogStartDistance;\n" +
	         "uniform float distortionFadeDist;\n" + 
	         "uniform float distortionFadeThreshold;\n" +
	         "\n" +
	         "void main()\n" +
	         "{\n" +
	         "   gl_Position = o2v_projection * vec4(vertex.xy, 0.0, 1.0);\n" +
	         "\n" +
	         "   vTextureCoord0 = aTextureCoord * BUMP_SCALE0;\n" +
	         "   vTextureCoord0 += time * BUMP_VELOCITY0;\n" +
	         "   vTextureCoord1 = aTextureCoord * BUMP_SCALE1;\n" +
	         "   vTextureCoord1 += time * BUMP_VELOCITY1;\n" +
	         "\n" +
	         "   vClipReflection = o2v_projection_reflection * vec4(vertex.xy, 0.0 , 1.0);\n" +
	         "\n" +
	         "   vec4 cs_position = view_matrix * vertex; // camera-space\n" +
	         "   float dist = -cs_position.z;\n" +
	         "\n" +
	         "   vFogAmount = clamp((dist - fogStartDistance) / fogDistance, 0.0, 1.0);\n" +
	         "   vFadeAmount = distortionFadeThreshold - clamp((dist) / distortionFadeDist, 0.0, 1.0);\n" +
	         "   vFadeAmount *= WAVE_DISTORTION;\n" +
	         "}";

	     // Dividing vClipReflection by q gives device coordinates, and 0.5 + 0.5 * d maps them
	     // from -1..1 onto texture space, so -1 becomes 0 and 1 becomes 1. The xz of the summed
	     // normal, with x halved and scaled by the fade, shifts that lookup to ripple the
	     // reflection. The highlight adds 7 * (clamp(n, 0.994, 1) - 0.994) per channel: a channel
	     // of 1.0 adds 0.042, and any channel below 0.994 adds nothing. Fog then blends the result
	     // toward fogColor by vFogAmount.
	     fragmentShaderCode =
	         "precision highp float;\n" +
	         "uniform sampler2D reflection_sampler;\n" +
	         "uniform sampler2D normal;\n" +
	         "\n" +
	         "varying vec2 vTextureCoord0;\n" +
	         "varying vec2 vTextureCoord1;\n" +
	         "varying vec4 vClipReflection;\n" +
	         "varying float vFogAmount;\n" +
	         "varying float vFadeAmount;\n" +
	         "\n" +
	         "uniform float normalOffset;\n" +
	         "uniform vec4 fogColor;\n" +
	         "\n" +
	         "void main()\n" +
	         "{\n" +
	         "   vec2 vDeviceReflection = vClipReflection.st / vClipReflection.q;\n" +
	         "   vec2 vTextureReflection = vec2(0.5, 0.5) + 0.5 * vDeviceReflection;\n" +
	         "\n" +
	         "   vec3 vAccumulatedNormal = texture2D(normal, vTextureCoord0).rgb;\n" +
	         "   vAccumulatedNormal += texture2D(normal, vTextureCoord1).rgb;\n" +
	         "\n" +
	         "   vAccumulatedNormal -= normalOffset; // Same as * 2.0 - 2.0\n" +
	         "\n" +
	         "   vec2 vTmp = vAccumulatedNormal.xz;\n" +
	         "   vTmp.x *= 0.5;\n" +
	         "   vTextureReflection.xy -= vTmp * vFadeAmount;\n" +
	         "\n" +
	         "   vec4 reflectionTextureColor = texture2D (reflection_sampler, vTextureReflection);\n" +
	         "\n" +
	         "   gl_FragColor = reflectionTextureColor;\n" +
	         "   const float sharpness = 0.994;\n" +
	         "   gl_FragColor += 7.0 * vec4(clamp(vAccumulatedNormal.xyz, sharpness, 1.0) - sharpness, 1.0);\n" +
	         "   gl_FragColor = mix(gl_FragColor, fogColor, vFogAmount);\n" +
	         "}";
	}
	@Override
	protected void fillUniformsAttributes() {
		// The names must match the GLSL declarations exactly; WAVE_DISTORTION is looked up later
		// than its field order suggests, and the lookup order has no effect on the handles
		// returned.
		vertex = getAttrib("vertex");
		aTextureCoord = getAttrib("aTextureCoord");
		o2v_projection = getUniform("o2v_projection");
		time = getUniform("time");
		o2v_projection_reflection = getUniform("o2v_projection_reflection");
		BUMP_SCALE0 = getUniform("BUMP_SCALE0");
		BUMP_SCALE1 = getUniform("BUMP_SCALE1");
		BUMP_VELOCITY0 = getUniform("BUMP_VELOCITY0");
		BUMP_VELOCITY1 = getUniform("BUMP_VELOCITY1");
		reflection_sampler = getUniform("reflection_sampler");
		normal = getUniform("normal");
		normalOffset = getUniform("normalOffset");
		WAVE_DISTORTION = getUniform("WAVE_DISTORTION");
		fogDistance = getUniform("fogDistance");
		fogStartDistance = getUniform("fogStartDistance");
		fogColor = getUniform("fogColor");
		distortionFadeDist = getUniform("distortionFadeDist");
		distortionFadeThreshold = getUniform("distortionFadeThreshold");
		view_matrix = getUniform("view_matrix");
	}

}
