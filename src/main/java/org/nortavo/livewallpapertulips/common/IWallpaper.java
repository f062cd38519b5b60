package org.nortavo.livewallpapertulips.common;

import android.content.Context;

/**
 * The wallpaper that hosts a renderer; models and textures are read from its assets.
 */
public interface IWallpaper {
    Context getContext();
}
