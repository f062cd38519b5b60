package org.nortavo.livewallpapercoastalwindfarm;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.opengl.Matrix;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.nortavo.GLTest;
import org.nortavo.stubs.ShadowGLES20;
import org.robolectric.Robolectric;

/**
 * The start run: starts the wallpaper as Android does and lets it draw for about three seconds
 * of real time, printing once a second what it drew. Run by README's start command.
 */
public class StartWallpaper extends GLTest {

    /** Creates the service and its engine, gives it a 1080x1920 surface and shows it. */
    static WindfarmWallpaperService.WindfarmEngine start() {
        WindfarmWallpaperService service = Robolectric.setupService(WindfarmWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        return (WindfarmWallpaperService.WindfarmEngine) engine;
    }

    /**
     * Lets the engine's frame requests run for that much real time, telling everySecond the
     * frames drawn so far and the draw calls of the last one.
     */
    static void run(long millis, BiConsumer<Integer, Integer> everySecond) throws InterruptedException {
        int frames = 0;
        int lastFrame = 0;
        long begin = System.currentTimeMillis();
        long nextReport = begin + 1000;
        Duration step = Duration.ofMillis(10);
        while (System.currentTimeMillis() - begin < millis) {
            int before = ShadowGLES20.draws.size();
            Thread.sleep(step.toMillis());
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (ShadowGLES20.draws.size() > before) {
                frames++;
                lastFrame = ShadowGLES20.draws.size() - before;
            }
            if (System.currentTimeMillis() >= nextReport) {
                everySecond.accept(frames, lastFrame);
                nextReport += 1000;
            }
        }
    }

    @Test
    public void startWallpaper() throws InterruptedException {
        WindfarmWallpaperService.WindfarmEngine engine = start();
        WindfarmRenderer renderer = engine.renderer;
        run(3000, (frames, lastFrame) -> {
            float[] eye = new float[16];
            Matrix.invertM(eye, 0, renderer.getViewMatrix(), 0);
            System.out.printf("frames drawn: %d, draw calls in the last frame: %d, camera: %s, eye: (%.0f, %.0f, %.0f)%n",
                    frames, lastFrame, renderer.cameraMode, eye[12], eye[13], eye[14]);
        });
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
