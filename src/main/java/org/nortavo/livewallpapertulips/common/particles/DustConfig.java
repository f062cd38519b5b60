package org.nortavo.livewallpapertulips.common.particles;

import org.nortavo.livewallpapertulips.common.GLColor;

/**
 * Dust: the rotation and flicker periods in milliseconds, the dust colour and the model scale.
 */
public class DustConfig extends ParticlesConfig {
    public float dustSpeed;
    public float dustFlickerSpeed;
    public GLColor color;
    public float modelScale;
}
