package org.nortavo.livewallpapertulips.common.shaders;

/**
 * A shader that reads the scene's depth texture to fade out where it meets the scene.
 */
public interface IDepthReadShader {
    /**
     * GLSL of the fade: depthFade() is 0 where the fragment touches the scene depth read from
     * sDepth and reaches 1 transitionSize further in front of it. Depths are linearised with
     * cameraRange = (near, far) and counted in parts of far.
     */
    String DEPTH_FADE_CODE =
            "uniform sampler2D sDepth;\n"
            + "uniform vec2 cameraRange;\n"
            + "uniform vec2 invViewportSize;\n"
            + "uniform float transitionSize;\n"
            + "\n"
            + "float linearDepth(float depth) {\n"
            + "  float z = depth * 2.0 - 1.0;\n"
            + "  return 2.0 * cameraRange.x / (cameraRange.y + cameraRange.x - z * (cameraRange.y - cameraRange.x));\n"
            + "}\n"
            + "\n"
            + "float depthFade() {\n"
            + "  float sceneDepth = linearDepth(texture2D(sDepth, gl_FragCoord.xy * invViewportSize).r);\n"
            + "  return clamp((sceneDepth - linearDepth(gl_FragCoord.z)) / transitionSize, 0.0, 1.0);\n"
            + "}\n";

    int getCameraRange();
    int getInvViewportSize();
    int getTransitionSize();
    int getsDepth();
}
