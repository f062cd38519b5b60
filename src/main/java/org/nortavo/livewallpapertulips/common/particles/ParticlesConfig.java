package org.nortavo.livewallpapertulips.common.particles;

import org.nortavo.livewallpapertulips.common.Point3D;

/**
 * Where and how many particles a particle system scatters, and their sprite size as a part of the
 * screen size.
 */
public class ParticlesConfig {
    public int particlesCount;
    public Point3D sceneSize;
    public float offsetX;
    public float offsetY;
    public float offsetZ;
    public float spriteSize;
}
