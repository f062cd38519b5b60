package org.nortavo.livewallpapertulips.common.shaders;

/**
 * A shader that samples one diffuse texture.
 */
public interface IDiffuseShader extends IBaseShader {
    int getSTexture();
}
