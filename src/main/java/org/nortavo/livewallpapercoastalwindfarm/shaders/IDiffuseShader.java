/*
 * Extends the base handle set with the sampler handle for the diffuse texture.
 */
package org.nortavo.livewallpapercoastalwindfarm.shaders;

public interface IDiffuseShader extends IBaseShader {
	int getSTexture();
}
