/*
 * Lists the handles every shader here exposes: the transform matrix, the vertex position and the
 * texture coordinate.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

public interface IBaseShader {
	int getView_proj_matrix();
	int getRm_Vertex();
	int getRm_TexCoord0();
}
