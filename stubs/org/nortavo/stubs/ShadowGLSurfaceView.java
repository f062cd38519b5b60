package org.nortavo.stubs;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GLSurfaceView's GL thread under Robolectric, which can't make an EGL10 display, so
 * the real thread never calls the renderer. This shadow plays that thread on the caller's thread:
 * surfaceCreated, surfaceChanged and requestRender call the renderer at once.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        renderer.onSurfaceCreated(null, null);
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        renderer.onSurfaceChanged(null, width, height);
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Implementation
    protected void requestRender() {
        renderer.onDrawFrame(null);
    }
}
