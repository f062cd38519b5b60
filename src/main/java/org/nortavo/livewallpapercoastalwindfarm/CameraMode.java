package org.nortavo.livewallpapercoastalwindfarm;

/**
 * Cinematic flies the camera along a path around the farm; Fixed stands at one of the fixed
 * viewpoints and changes viewpoint now and then.
 */
public enum CameraMode {
    Cinematic,
    Fixed
}
