/*
 * Runs the wind farm as an Android live wallpaper. Each engine builds a GL view that draws on the
 * engine's own surface, gives it a WindfarmRenderer in on-demand mode, and passes surface,
 * visibility and scroll-offset events to the view and renderer. While the engine is visible, a
 * main-thread runnable asks for one frame and reposts itself; hiding or destroying the engine
 * removes it.
 */
package org.nortavo.livewallpapercoastalwindfarm;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.nortavo.livewallpapertulips.common.IWallpaper;

/**
 * The live wallpaper: each engine draws the wind farm with a WindfarmRenderer in a GL view that
 * renders on the engine's surface, asking for a frame every 1000 / maxFPS ms while visible.
 */
public class WindfarmWallpaperService extends WallpaperService implements IWallpaper {

    @Override
    public Engine onCreateEngine() {
        return new WindfarmEngine();
    }

    @Override
    public Context getContext() {
        return this;
    }

    class WindfarmEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private WallpaperGLSurfaceView glSurfaceView;
        WindfarmRenderer renderer;

        /**
         * Each run asks the GL thread for one frame and schedules the next. With maxFPS 30 the
         * delay is 1000 / 30 = 33 ms by integer division.
         */
        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                glSurfaceView.requestRender();
                handler.postDelayed(this, 1000 / renderer.getMaxFPS());
            }
        };

        /** A GL view that renders on the wallpaper's surface instead of a window of its own. */
        class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            /**
             * GLSurfaceView takes its surface from getHolder(), so returning the engine's holder
             * makes it draw on the wallpaper.
             */
            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * GLSurfaceView stops its render thread in its detach handler, and this view is never
             * put in a window, so the handler is called by hand.
             */
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            glSurfaceView = new WallpaperGLSurfaceView(WindfarmWallpaperService.this);
            // The client version has to be set before setRenderer and the render mode after it, or
            // GLSurfaceView fails.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setPreserveEGLContextOnPause(true);
            renderer = new WindfarmRenderer(WindfarmWallpaperService.this, WindfarmWallpaperService.this);
            glSurfaceView.setRenderer(renderer);
            // In this mode frames come only from requestRender, so drawFrame sets the pace.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            glSurfaceView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            glSurfaceView.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            glSurfaceView.surfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Removing first keeps a second visible call from starting a second loop, which would
            // double the frame rate.
            handler.removeCallbacks(drawFrame);
            if (visible) {
                glSurfaceView.onResume();
                handler.post(drawFrame);
            } else {
                glSurfaceView.onPause();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            renderer.setXOffset(xOffset);
            renderer.setYOffset(yOffset);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The loop is stopped before the view is torn down, so no pending run asks a stopped
            // view for a frame.
            handler.removeCallbacks(drawFrame);
            glSurfaceView.onDestroy();
        }
    }
}
