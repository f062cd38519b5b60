/*
 * Base for the wallpaper renderers: it probes GL capabilities, holds the matrices and timing
 * fields, and wraps a texture loader. On each surface creation it reads the GL version and
 * extensions, then calls the subclass hooks that build shaders, models, textures and other GL
 * data. Subclasses set the projection and view, then call calculateMVPMatrix per object to get the
 * matrix their shaders take.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shared part of the wallpaper renderers: GL capabilities, matrices, timing fields and the texture
 * loader. A scene creates its shaders and loads its data when the surface is created, and draws
 * in onDrawFrame.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer, RendererWithExposedMethods {
    protected static final int GL_HALF_FLOAT_OES = 0x8D61;
    protected static final int GL_COMPRESSED_RGB_PVRTC_4BPPV1_IMG = 0x8C00;

    /**
     * Takes the concrete subclass's name, so a WindfarmRenderer logs under "WindfarmRenderer".
     */
    protected final String TAG = getClass().getSimpleName();
    protected boolean bDebug = false;
    protected IWallpaper mWallpaper;
    /**
     * The wallpaper engine reads this to pace requestRender, asking for a frame every 1000 /
     * maxFPS ms.
     */
    protected int maxFPS = 30;

    protected float xOffset;
    protected float yOffset;
    protected float orientationCoeffY;
    protected float angleYaw;
    protected float anglePitch;
    protected boolean bTilt;
    protected double cameraTimer;

    protected long lastFrameTime;
    protected long startTimeMillis;
    protected int framesCount;
    protected float fps;

    protected int screenWidth;
    protected int screenHeight;

    /**
     * calculateMVPMatrix fills the model and product matrices from the projection and view that a
     * subclass sets.
     */
    protected float[] mProjMatrix = new float[16];
    protected float[] mVMatrix = new float[16];
    protected float[] mMMatrix = new float[16];
    protected float[] mMVPMatrix = new float[16];
    protected float[] mOrthoMatrix = new float[16];
    protected FloatBuffer mTriangleVerticesVignette;

    protected boolean bAEP;
    protected boolean bPVRTC;
    private boolean bES3;
    private boolean bES32;

    private final GLLoader glLoader;

    public BaseRenderer(Context context, IWallpaper wallpaper) {
        mWallpaper = wallpaper;
        glLoader = new GLLoader(context);
    }

    protected abstract void createShaders();

    protected abstract void loadModels();

    protected abstract void loadTextures();

    protected abstract void loadGLData();

    protected abstract void drawObjects();

    protected abstract void drawVignette();

    public abstract void freeGLResources();

    protected void positionCamera() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread on each surface creation, possibly with a new context, so
        // capabilities are read again and every GL object is rebuilt. For example, version 3.1
        // gives bES3 true and bES32 false, while 3.2 or 4.x gives both true.
        int major = OpenGLHelper.getOpenGLVersionMajor();
        bES3 = major >= 3;
        bES32 = major > 3 || (major == 3 && OpenGLHelper.getOpenGLVersionMinor() >= 2);
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        // A null extension string becomes empty, so each contains check below gives false instead
        // of throwing.
        if (extensions == null) {
            extensions = "";
        }
        bAEP = extensions.contains("GL_KHR_texture_compression_astc_ldr")
                || extensions.contains("GL_ANDROID_extension_pack_es31a");
        bPVRTC = extensions.contains("GL_IMG_texture_compression_pvrtc");

        // The hooks run in this fixed order every time: shaders, then models, then textures, then
        // the rest.
        createShaders();
        loadModels();
        loadTextures();
        loadGLData();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        screenWidth = width;
        screenHeight = height;
        // Full-screen quads stand at z -5, between the near and far planes.
        Matrix.orthoM(mOrthoMatrix, 0, -1, 1, -1, 1, 0.1f, 10f);
    }

    public boolean isES3() {
        return bES3;
    }

    public boolean isES30() {
        return bES3;
    }

    public boolean isES32() {
        return bES32;
    }

    public int getMaxFPS() {
        return maxFPS;
    }

    public GLLoader getGLLoader() {
        return glLoader;
    }

    protected long getSystemTime() {
        return System.currentTimeMillis();
    }

    protected void clearCache() {
        glLoader.clearCache();
    }

    protected void unloadTexture(int textureID) {
        glLoader.unloadTexture(textureID, null);
    }

    /** A perspective projection; fov is the vertical field of view in degrees. */
    protected void setFOV(float[] matrix, float fov, float aspect, float near, float far) {
        Matrix.perspectiveM(matrix, 0, fov, aspect, near, far);
    }

    /**
     * The same perspective with its y axis flipped. On the water plane the mirrored camera sees
     * what the normal one sees upside down, so this projection times the normal view finds a
     * water point in the reflection drawn with the mirrored camera.
     */
    protected void setFOVInv(float[] matrix, float fov, float aspect, float near, float far) {
        setFOV(matrix, fov, aspect, near, far);
        // Element 5 is the y scale of the column-major projection, so negating it mirrors
        // clip-space y.
        matrix[5] = -matrix[5];
    }

    protected void rotateMatrix(float[] m, int offset, float angle, float x, float y, float z) {
        Matrix.rotateM(m, offset, angle, x, y, z);
    }

    protected float clamp(float value, float min, float max) {
        // For example, clamp(1.5, 0, 1) gives 1 and clamp(-2, 0, 1) gives 0.
        return Math.max(min, Math.min(value, max));
    }

    protected void bindBuffers(FullModel model) {
        model.bindBuffers();
    }

    @Override
    public void unbindBuffers() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /** Drops the colour of the bound framebuffer's attachment, which nothing reads again (ES3 only). */
    protected void invalidateColorAttachment() {
        invalidate(GLES30.GL_COLOR_ATTACHMENT0);
    }

    @Override
    public void invalidateDepthDefault() {
        invalidate(GLES30.GL_DEPTH);
    }

    @Override
    public void invalidateDepthAttachment() {
        invalidate(GLES30.GL_DEPTH_ATTACHMENT);
    }

    /**
     * On ES2 this does nothing. On ES3 it tells the driver that the attachment's content need not
     * be kept, which spares writing it back to memory.
     */
    private void invalidate(int attachment) {
        if (bES3) {
            GLES30.glInvalidateFramebuffer(GLES30.GL_FRAMEBUFFER, 1, new int[]{attachment}, 0);
        }
    }

    @Override
    public void setTexture2D(int samplerPos, int textureID, int texturePos) {
        // For example, samplerPos 1 binds the texture on unit GL_TEXTURE1 and sets the sampler
        // uniform to 1. The program that owns texturePos must be in use.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + samplerPos);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(texturePos, samplerPos);
    }

    @Override
    public void checkGlError(String op) {
        OpenGLHelper.checkGlError(TAG, op);
    }

    /** Model: translate, rotate about X, Y and Z in degrees, scale; then projection x view x model. */
    @Override
    public void calculateMVPMatrix(float offX, float offY, float offZ, float rotX, float rotY, float rotZ,
                                   float scaleX, float scaleY, float scaleZ) {
        // Android's rotateM and scaleM multiply on the right. So a vertex is scaled first, then
        // turned about Z, Y and X, and translated last.
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, offX, offY, offZ);
        rotateMatrix(mMMatrix, 0, rotX, 1, 0, 0);
        rotateMatrix(mMMatrix, 0, rotY, 0, 1, 0);
        rotateMatrix(mMMatrix, 0, rotZ, 0, 0, 1);
        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    }

    @Override
    public float[] getModelMatrix() {
        // These getters return the arrays themselves, so a caller that writes into one changes
        // what the renderer draws next.
        return mMMatrix;
    }

    @Override
    public float[] getMVPMatrix() {
        return mMVPMatrix;
    }

    @Override
    public float[] getOrthoMatrix() {
        return mOrthoMatrix;
    }

    @Override
    public float[] getViewMatrix() {
        return mVMatrix;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setOrientationCoeffY(float orientationCoeffY) {
        this.orientationCoeffY = orientationCoeffY;
    }
}
