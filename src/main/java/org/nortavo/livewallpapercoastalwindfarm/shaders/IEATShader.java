/*
 * Adds a second sampler whose red channel decides, in the fragment stage, whether a fragment is
 * kept.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

public interface IEATShader extends IDiffuseShader {

	int getSAlpha();

}
