/*
 * Checks the wallpaper engine's frame loop under Robolectric. The engine is started and the main
 * looper idled, which draws one frame, and that frame's draw count becomes the unit. A visible
 * engine must then draw once per frame interval, and once the engine is hidden it must record no
 * draws at all.
 */
package org.nortavo.livewallpapercoastalwindfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.nortavo.GLTest;
import org.nortavo.stubs.ShadowGLES20;

public class WindfarmWallpaperServiceTest extends GLTest {

    @Test
    public void visibleEngineDrawsAFrameEveryMaxFpsIntervalAndStopsWhenHidden() {
        WindfarmWallpaperService.WindfarmEngine engine = StartWallpaper.start();
        shadowOf(Looper.getMainLooper()).idle();
        int perFrame = ShadowGLES20.draws.size();
        assertTrue(perFrame > 0);

        // 35 frames a second: one every 28 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The first frame measured above is counted here too: 1000 ms at one frame every 28 ms
        // gives 35 more ticks (28 to 980 ms), so 36 frames in all.
        assertEquals(36 * perFrame, ShadowGLES20.draws.size());

        engine.onVisibilityChanged(false);
        // The list is cleared before idling so that only draws made after hiding are counted.
        ShadowGLES20.draws.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ShadowGLES20.draws.isEmpty());
        engine.onDestroy();
    }
}
