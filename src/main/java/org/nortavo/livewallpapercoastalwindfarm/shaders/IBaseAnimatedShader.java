/*
 * Adds the handles for a keyframe-blending shader: two position streams and the blend factor.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

public interface IBaseAnimatedShader extends IBaseShader {
	int getRm_Vertex1();
	int getRm_Vertex2();
	int getM();
}
