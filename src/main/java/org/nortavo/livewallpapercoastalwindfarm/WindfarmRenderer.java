/*
 * Renders an animated offshore wind farm with OpenGL ES: sky, turbine towers with spinning blades,
 * a base model, rails, two boats and a flock of birds above a reflective water surface. Each
 * frame, onDrawFrame advances the yaw angle from a decaying rotation impulse, updateRotations
 * advances all timers, and drawObjects renders in two passes. The first pass draws a mirrored view
 * into an offscreen framebuffer, and the second draws the normal view, where the water shader
 * samples that framebuffer as its reflection. Camera and FOV setup write the shared view and
 * projection matrices that every draw helper then reads, so each pass must position the camera and
 * call setFOV before drawing. onSurfaceCreated must have run initWater before the first frame,
 * because both passes use the framebuffer it creates.
 */
package org.nortavo.livewallpapercoastalwindfarm;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31Ext;
import android.opengl.Matrix;
import android.text.format.Time;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapercoastalwindfarm.shaders.DiffuseATColoredAnimatedShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.DiffuseAnimatedShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.DiffuseColoredShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.DiffuseShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.ExternalATShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.IBaseAnimatedShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.IDiffuseShader;
import org.nortavo.livewallpapercoastalwindfarm.shaders.WaterSurfaceShader;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.CameraPosition;
import org.nortavo.livewallpapertulips.common.CombinedAnimation;
import org.nortavo.livewallpapertulips.common.FrameBufferObject;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * Ties the scene to BaseRenderer's hooks (createShaders, loadGLData, drawObjects, positionCamera)
 * and owns the timers, models and shaders that those hooks use.
 */
public class WindfarmRenderer extends BaseRenderer {

    //turbines
    private static final float TURBINE_HEIGHT = 398.59f;
    /**
     * World-unit amplitude of the fixed-camera shake, added on each axis to the look-at target, so
     * the target drifts up to 400 units either way.
     */
    protected static final float CAMERA_SHAKE_OFFSET = 400;

    //animation timers


    protected RotatingTimer timerTurbineRotation;
    /**
     * Period given to the blade timer; drawTurbines turns one timer unit into a full 360-degree
     * blade turn.
     */
    private static final long BLADES_TIMER_PERIOD = 3500; // milliseconds

    protected RotatingTimer timerBoats;
    /**
     * Both boats share this timer; the second boat is offset by half a cycle so the two never sit
     * at the same spline point.
     */
    private static final long BOAT_TIMER_PERIOD = 300000; // milliseconds

    protected RotatingTimer timerCamera;
    /**
     * Drives the cinematic spline camera; setSpeedMultiplier rebuilds this timer with a scaled
     * period.
     */
    private static final long CAMERA_TIMER_PERIOD = 120000; // milliseconds

    protected RotatingTimer timerBirdAnimation;
    private static final long BIRD_ANIMATION_PERIOD = 2000; // milliseconds

    protected RotatingTimer timerBirdsFly;
    private static final long BIRD_FLY_PERIOD = 300000; // milliseconds

    /**
     * timer for camera shaking.
     */
    protected RotatingTimer timerCameraShake;
    /**
     * Within one shake period the target offset swings 3 times on x, 6 times on y and 4 times on
     * z, so the motion does not repeat quickly.
     */
    private static final long CAMERA_SHAKE_PERIOD = 80000; // milliseconds


    /**
     * speed multiplier. 1.0 for normal speed, 0.5 for half speed, 2.0 for double speed.
     */
    protected float speedMultiplier = 1.0f;
    /**
     * updateRotations adds elapsed ms / this value, times speedMultiplier, to cameraTimer and
     * wraps it at 1.0.
     */
    protected double cameraRotationSpeed = 200000; //ms period. 1 full rotation for 200 sec.
    /**
     * Each time fixedCameraRotationTimer wraps past 1.0, which is every 20 s of frame time, a
     * random fixed camera is chosen.
     */
    protected double fixedCameraRotationSpeed = 20000; //ms period. 1 full rotation for 20 sec.
    protected double fixedCameraRotationTimer = 0;

    /**
     * When true, the next onSurfaceCreated calls clearCache and resets the flag.
     */
    private Boolean bCleanUpCache = false;

    /**
     * Added to each bird spline point's z, which lifts the whole flock above the water.
     */
    protected static final float BIRD_HEIGHT = 200;
    /**
     * Multiplies the base FOV in setCameraFOV (75 degrees landscape, 90 portrait); FOV_NARROW is
     * used for any mode other than Fixed or Cinematic, giving 0.7 * 75 = 52.5 degrees in
     * landscape.
     */
    protected static final float FOV_NORMAL = 1.0f;
    protected static final float FOV_NARROW = 0.7f;
    private static final float BOAT_SCALE = 1.2f;

    /**
     * textures.
     */
    protected int wavesBumpTextureID;
    protected int whiteTextureID;

    /**
     * models.
     */
    protected FullModel fmSky;
    protected FullModel fmBase;
    protected FullModel fmTurbines;
    protected FullModel fmBlades;
    protected FullModel fmRails;
    protected FullModel fmBoat1;
    protected FullModel fmBoat2;
    protected FullModel fmBirdAnimated;
    /**
     * Water plane mesh; it is drawn only by drawWaterReflectionVBO2 with the water surface shader.
     */
    protected FullModel fmWaterTest;
    /**
     * Animated each frame from timerBirdAnimation in prepareDrawObjects; it supplies the start/end
     * frame and blend coefficient for the bird mesh.
     */
    protected CombinedAnimation animationBird;

    /**
     * shaders.
     */
    protected DiffuseShader shaderDiffuse;
    protected DiffuseAnimatedShader shaderDiffuseAnimated;
    protected DiffuseColoredShader shaderDiffuseColored;
    protected ExternalATShader shaderExternalAT;
    protected DiffuseATColoredAnimatedShader shaderDiffuseATColoredAnimated;
    protected WaterSurfaceShader shaderWaterSurface;

    /**
     * framebuffer objects.
     */
    protected FrameBufferObject fboOffscreenWater;


    /**
     * Size of the reflection texture, independent of the screen size; the mirrored pass sets the
     * viewport to it.
     */
    private static final int WATER_OFFSCREEN_WIDTH = 768;
    private static final int WATER_OFFSCREEN_HEIGHT = 256;
    /**
     * Yaw step is impulse * elapsed ms / 150; for example, an impulse of 15 over a 30 ms frame
     * adds 3 degrees.
     */
    private static final float YAW_COEFF_NORMAL = 150f;
    /**
     * Upper bound on the magnitude of rotationImpulse, applied every frame before yaw is updated.
     */
    private static final float ROTATION_IMPULSE = 15 * 1.0f;
    private float rotationImpulse;
    private static final float CAMERA_ROTATION_IMPULSE = 30;
    private int textureWaterOffscreenID;
    /**
     * Client-side vertex buffer for the vignette quad, built from mQuadTriangles in initWater.
     */
    private FloatBuffer mTriangleVerticesVignette;
    /**
     * When both this and bAutoRotate are false, onDrawFrame forces angleYaw to 0 every frame.
     */
    private Boolean bRotation = true;
    private boolean bAutoRotate = false;
    /**
     * Its reciprocal is the minimum impulse kept in auto-rotate mode; for example, a speed of 2
     * holds the impulse at ±0.5.
     */
    private float autoRotationSpeed = 1.0f;
    /**
     * Reset in onSurfaceChanged; it is the time base for the water shader's time uniform and for
     * the debug FPS figure.
     */
    private long startTimeMillis;
    protected CameraMode cameraMode = CameraMode.Fixed;

    /**
     * Takes effect on the next drawObjects, where both positionCamera and setFOV read cameraMode.
     */
    public void setCameraMode(CameraMode mode) {
        cameraMode = mode;
    }

    /**
     * Filled with projection-inverse times view in drawWaterReflectionVBO2 and sent as the
     * reflection projection.
     */
    protected float[] mMVPInverted = new float[16];
    /**
     * Written by setFOVInv in setCameraFOV alongside mProjMatrix, so the two always describe the
     * same frustum.
     */
    protected float[] mProjMatrixInverted = new float[16];

    /**
     * Four vertices for a triangle strip at z = -5, five floats each (20 bytes), matching the
     * stride used in drawVignette.
     */
    private float mQuadTriangles[] = {  // X, Y, Z, U, V
            -1.0f, -1.0f, -5.0f, 0.f, 0.f,
            1.0f, -1.0f, -5.0f, 1.f, 0.f,
            -1.0f, 1.0f, -5.0f, 0.f, 1.f,
            1.0f, 1.0f, -5.0f, 1.f, 1.f,};

    /**
     * Starts at the first fixed camera; updateRotations replaces it at random, possibly with the
     * same one again.
     */
    private CameraPosition currentFixedCamera = Cameras.getCameraPositions()[0];

    private Random random = new Random();

    /**
     * class constructor.
     * @param context android Context to access resources from.
     * @param wallpaper reference to IWallpaper interface.
     */
    public WindfarmRenderer(Context context, IWallpaper wallpaper)
    {
        // The base constructor runs first, so the defaults below override whatever it sets.
        super(context, wallpaper);
        yOffset = 0.5f;
        bDebug = false;
        maxFPS = 35;
        anglePitch = 0;
        bTilt = true;

        // These fields are declared without initializers further down, so they must be created
        // here before any camera or time call.
        time = new Time();
        pointEye = new Point3D();
        pointLookat = new Point3D();

        timerTurbineRotation = new RotatingTimer(BLADES_TIMER_PERIOD);
        timerBoats = new RotatingTimer(BOAT_TIMER_PERIOD);
        // speedMultiplier is still 1.0 at this point, so the period is 120000 ms; later changes go
        // through setSpeedMultiplier.
        timerCamera = new RotatingTimer(speedMultiplier * CAMERA_TIMER_PERIOD);


        timerBirdAnimation = new RotatingTimer(BIRD_ANIMATION_PERIOD);
        timerBirdsFly = new RotatingTimer(BIRD_FLY_PERIOD);
        timerCameraShake = new RotatingTimer(CAMERA_SHAKE_PERIOD);
    }


    @Override
    protected void createShaders() {
        shaderDiffuse = new DiffuseShader();
        shaderDiffuseColored = new DiffuseColoredShader();
        shaderExternalAT = new ExternalATShader();
        shaderWaterSurface = new WaterSurfaceShader();
        shaderDiffuseAnimated = new DiffuseAnimatedShader();
        shaderDiffuseATColoredAnimated = new DiffuseATColoredAnimatedShader();
    }

    /**
     * Clears the base class cache, then asks the JVM to collect the released objects.
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        System.gc();
    }

    /**
     * Left empty because all models and textures are loaded together in loadGLData.
     */
    @Override
    protected void loadModels() {}

    @Override
    protected void loadTextures() {}

    /**
     * Loads every mesh and texture on the GL thread. The sky texture format is picked from device
     * capability: ASTC 8x8 at 2048x512 when bAEP is set, ETC2 on ES3, PVRTC when supported, and
     * ETC1 otherwise.
     */
    @Override
    protected void loadGLData() {
        long time = getSystemTime();
        fmWaterTest = FullModel.loadModel(fmWaterTest, mWallpaper.getContext(), "models/water");

        fmTurbines = FullModel.loadModel(fmTurbines, mWallpaper.getContext(), "models/turbine");
        fmTurbines.setDiffuseID(getGLLoader().loadETC1Texture("textures/turbine.pkm"));

        fmBlades = FullModel.loadModel(fmBlades, mWallpaper.getContext(), "models/blades");
        fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky");
        fmBase = FullModel.loadModel(fmBase, mWallpaper.getContext(), "models/base");
        fmBase.setDiffuseID(getGLLoader().loadETC1Texture("textures/base.pkm"));

        fmRails = FullModel.loadModel(fmRails, mWallpaper.getContext(), "models/rails");
        fmRails.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/rails_diffuse.png", false));
        fmRails.setAlphaID(getGLLoader().loadTextureNonPremultiplied("textures/rails_alpha.png", false));

        fmBoat1 = FullModel.loadModel(fmBoat1, mWallpaper.getContext(), "models/boat1");
        fmBoat1.setDiffuseID(getGLLoader().loadETC1Texture("textures/boats.pkm", false));
        // No texture is set for the second boat; both draw passes bind boat1's diffuse texture
        // before drawing either boat.
        fmBoat2 = FullModel.loadModel(fmBoat2, mWallpaper.getContext(), "models/boat2");

        // CombinedAnimation is built with an argument of 5 before the bird mesh whose frames it
        // indexes is loaded.
        animationBird = new CombinedAnimation(5);
        fmBirdAnimated = FullModel.loadModel(fmBirdAnimated, mWallpaper.getContext(), "animations/bird-anim-uv");
        fmBirdAnimated.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/bird.png", false));


        wavesBumpTextureID = getGLLoader().loadETC1Texture("textures/waves-bump.pkm");
        whiteTextureID = getGLLoader().loadETC1Texture("textures/white.pkm");


        if (bAEP) {
            fmSky.setDiffuseID(getGLLoader().loadASTCTexture("textures/astc/sky.astc",
                    GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR, 2048, 512));
        } else if (isES3()) {
            fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/sky.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, true, true));
        } else if (bPVRTC) {
            fmSky.setDiffuseID(getGLLoader().loadPVRTCTexture("textures/pvrtc/sky.pvr", GL_COMPRESSED_RGB_PVRTC_4BPPV1_IMG, true));
        } else
            fmSky.setDiffuseID(getGLLoader().loadETC1Texture("textures/sky.pkm", true));


        // check if it takes too long
        if (bDebug) Log.d(TAG, ":" + (getSystemTime() - time) + " ms.");
        checkGlError("loadGLData");
    }

    @Override
    protected void bindBuffers(FullModel fm) {
        // Binding the model's vertex and index buffers makes the later glVertexAttribPointer
        // offsets (0, 12) and the glDrawElements offset 0 refer to this model's data.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, fm.getBufferCoordsID());
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, fm.getBufferIndecesID());
    }

    @Override
    public void unbindBuffers() {
        // Unbinding returns attribute pointers to client-memory mode, which drawVignette's
        // FloatBuffer pointers depend on.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    public void freeGLResources() {
    }

    @Override
    protected long getSystemTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        long time = getSystemTime();


        if ((bRotation) || (bAutoRotate)) {
            // In pure auto-rotate mode the impulse is reset every frame to the steady auto value,
            // for example 1.0 when autoRotationSpeed is 1.
            if (!bRotation && bAutoRotate)
                rotationImpulse = 1 / autoRotationSpeed;
            // An impulse of exactly ±1 is treated as steady and skips decay; any other value
            // decays by (1 - elapsed/600) per frame, so a 30 ms frame multiplies it by 0.95.
            if ((rotationImpulse != 1.0f) && (rotationImpulse != -1.0f)) {
                rotationImpulse *= (1.0f - ((getSystemTime() - lastFrameTime) / 600f));
                // Once decay drops below the auto minimum, the impulse snaps to
                // ±1/autoRotationSpeed, keeping its sign, in auto mode, or stops at 0 otherwise.
                if (Math.abs(rotationImpulse) < 1.0f / autoRotationSpeed) {
                    if ((bAutoRotate)) {
                        if (rotationImpulse < 0)
                            rotationImpulse = -1.0f / autoRotationSpeed;
                        else
                            rotationImpulse = 1.0f / autoRotationSpeed;
                    } else
                        rotationImpulse = 0;
                }
            }

            if (Math.abs(rotationImpulse) > ROTATION_IMPULSE) {
                if (rotationImpulse < 0)
                    rotationImpulse = -ROTATION_IMPULSE;
                else
                    rotationImpulse = ROTATION_IMPULSE;
            }
            // Java's % keeps the sign, so negative yaw stays within (-360, 0] rather than wrapping
            // to positive.
            angleYaw += rotationImpulse * ((getSystemTime() - lastFrameTime) / YAW_COEFF_NORMAL);
            angleYaw = angleYaw % 360.0f;
        } else {
            angleYaw = 0;
        }

        // Must run before drawObjects so the timers and the fixed camera choice are current for
        // this frame.
        updateRotations();

        drawObjects();
        // Uses the time captured at frame start, so the next frame's elapsed time includes this
        // frame's drawing time.
        lastFrameTime = time;
        framesCount++;
        if (bDebug && (framesCount % 100) == 0) {
            // Average rate since the surface changed; for example, 100 frames over 4000 ms gives
            // 25 fps.
            fps = (1000 * framesCount) / (getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }
    }


    /**
     * Advances cameraTimer and the fixed camera cycle from frame time and switches cameras on a
     * wrap. A wrap is detected when the new value is smaller than the old one, for example 0.99 +
     * 0.02 = 1.01, which wraps to 0.01.
     */
    private void updateRotations() {
        long time = getSystemTime();


        cameraTimer += ((time - lastFrameTime) / cameraRotationSpeed) * speedMultiplier;
        cameraTimer = cameraTimer % 1.0;

        //fixed camera rotation
        double old = fixedCameraRotationTimer;
        fixedCameraRotationTimer += ((time - lastFrameTime) / fixedCameraRotationSpeed);
        fixedCameraRotationTimer = fixedCameraRotationTimer % 1.0;
        if (old > fixedCameraRotationTimer)
            currentFixedCamera = Cameras.getCameraPositions()[random.nextInt(Cameras.getCameraPositions().length)];

        //update all timers
        updateTimers(time, lastFrameTime);
    }

    /**
     * Every timer receives the same interval so all animations stay in step.
     */
    protected void updateTimers(long time, long lastTime) {
        timerTurbineRotation.iterate(time, lastTime);
        timerBoats.iterate(time, lastTime);
        timerCamera.iterate(time, lastTime);
        timerCameraShake.iterate(time, lastTime);
        timerBirdAnimation.iterate(time, lastTime);
        timerBirdsFly.iterate(time, lastTime);
    }

    /**
     * fraction of the day elapsed at the current local time.
     * @return value from 0 to 1.
     */
    private float getTimeCoefficient() {
        time.setToNow();
        return (time.hour + time.minute / 60.0f) / 24.0f;
    }

    /**
     * Writes mVMatrix for the main pass; a mode other than Cinematic or Fixed leaves the view
     * matrix as it was.
     */
    @Override
    protected void positionCamera() {
        switch (cameraMode) {
            case Cinematic:
                positionCameraByPath(timerCamera.getTimer());
                break;
            case Fixed:
                positionCameraFixed(timerCameraShake.getTimer());
        }
    }

    /**
     * Same choice as positionCamera, but for the reflection pass, which mirrors the camera across
     * the z = 0 plane.
     */
    protected void positionCameraMirrored() {
        switch (cameraMode) {
            case Cinematic:
                positionCameraByPathMirrored(timerCamera.getTimer());
                break;
            case Fixed:
                positionCameraFixedMirrored(timerCameraShake.getTimer());
        }
    }

    /**
     * The bird animation must be prepared before either pass draws.
     */
    @Override
    protected void drawObjects() {
        long time = getSystemTime();
        prepareDrawObjects(time);
        performDrawObjects(time);
    }

    /**
     * The reflection pass has to be rendered first because the main pass samples
     * fboOffscreenWater's texture. Each pass resets the viewport, camera and FOV because the two
     * targets differ in size and in camera.
     */
    protected void performDrawObjects(long time) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboOffscreenWater.getFramebufferHandle());
        GLES20.glViewport(0, 0, fboOffscreenWater.getWidth(), fboOffscreenWater.getHeight());
        // The depth mask must be on before glClear, otherwise the depth buffer would not be
        // cleared.
        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        positionCameraMirrored();
        setFOV();

        drawReflectionObjects(time);

        // Framebuffer 0 is the window surface; the viewport goes back to the full screen size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT|GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_BLEND);

        // Back-face culling is on for the opaque models; the draw methods below turn it off only
        // around the rails and the birds.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        positionCamera();
        setFOV();

        drawSceneObjects(time);
    }

    protected void prepareDrawObjects(long time) {
        // Sets the bird frame pair and blend factor from the bird timer, which drawSceneObjects
        // then passes to the animated shader.
        animationBird.animate(timerBirdAnimation.getTimer());
    }

    /**
     * Opaque models are drawn first, then the rails and the water, then the birds, with the sky
     * last; culling is toggled around the rails and the birds.
     */
    protected void drawSceneObjects(long time) {

        shaderDiffuse.use();
        drawTurbines(shaderDiffuse);

        setTexture2D(0, fmBase.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmBase, 0, 0, 0f, 0, 0, 0, 1.0f, 1.0f, 1.0f);

        setTexture2D(0, fmBoat1.getDiffuseID(), shaderDiffuse.getSTexture());
        drawBoat(shaderDiffuse, fmBoat1, BoatSplines.getBoat1Spline(), timerBoats.getTimer(), BOAT_SCALE);
        // drawBoat wraps the time with % 1.0, so 0.5 + timer stays in [0, 1), for example 0.7 +
        // 0.5 becomes 0.2.
        drawBoat(shaderDiffuse, fmBoat2, BoatSplines.getBoat2Spline(), 0.5f + timerBoats.getTimer(), BOAT_SCALE);

        // Culling is off here so both faces of the rails mesh are drawn; it is turned back on
        // straight after.
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        shaderExternalAT.use();
        setTexture2D(0, fmRails.getDiffuseID(), shaderExternalAT.getSTexture());
        setTexture2D(1, fmRails.getAlphaID(), shaderExternalAT.getSAlpha());
        drawDiffuseVBOTranslatedRotatedScaled(shaderExternalAT, fmRails, 0, 0, 0f, 0, 0, 0, 1f, 1f, 1f);

        GLES20.glEnable(GLES20.GL_CULL_FACE);

        shaderWaterSurface.use();
        // Unit 0 holds the reflection rendered this frame and unit 1 holds the waves bump map,
        // matching the shader's sampler uniforms.
        setTexture2D(0, fboOffscreenWater.getTextureHandle(), shaderWaterSurface.getReflection_sampler());
        setTexture2D(1, wavesBumpTextureID, shaderWaterSurface.getNormal());
        // Seconds since the surface last changed, which drives the bump-map scrolling.
        GLES20.glUniform1f(shaderWaterSurface.getTime(), (System.currentTimeMillis() - startTimeMillis) / 1000.0f);
        GLES20.glUniform1f(shaderWaterSurface.getNormalOffset(), 0.85f);
        GLES20.glUniform1f(shaderWaterSurface.getWAVE_DISTORTION(), 0.10f);
        GLES20.glUniform2f(shaderWaterSurface.getBUMP_SCALE0(), 105.0f, 105.0f);
        GLES20.glUniform2f(shaderWaterSurface.getBUMP_SCALE1(), 275.0f, 275.0f);
        GLES20.glUniform2f(shaderWaterSurface.getBUMP_VELOCITY0(), 0.042f, 0.043f);
        GLES20.glUniform2f(shaderWaterSurface.getBUMP_VELOCITY1(), -0.044f, 0.033f);
        GLES20.glUniform1f(shaderWaterSurface.getFogDistance(), 15000f);
        GLES20.glUniform1f(shaderWaterSurface.getFogStartDistance(), 2500f);
        GLES20.glUniform4f(shaderWaterSurface.getFogColor(), 0.39453125f, 0.61328125f, 0.71875f, 1f);
        GLES20.glUniform1f(shaderWaterSurface.getDistortionFadeDist(), 2500);
        GLES20.glUniform1f(shaderWaterSurface.getDistortionFadeThreshold(), 1.06f);
        // The water must come after the reflection pass has filled fboOffscreenWater in the same
        // frame.
        drawWaterReflectionVBO2(fmWaterTest);


        GLES20.glDisable(GLES20.GL_CULL_FACE);
        shaderDiffuseATColoredAnimated.use();
        setTexture2D(0, fmBirdAnimated.getDiffuseID(), shaderDiffuseATColoredAnimated.getSTexture());
        GLES20.glUniform4f(shaderDiffuseATColoredAnimated.getColor(), 1f, 1f, 1f, 1f);
        // Each bird's position and heading come from its own spline at the shared fly timer, while
        // all birds share one animation frame. Each bird is drawn at scale 3 and turned by its
        // spline z rotation plus 90 degrees.
        for (int i = 0; i < BirdsSplines.getSplines().length; i++) {
            Point3D pointLocal = BirdsSplines.getSplines()[i].getCurrentPoint(timerBirdsFly.getTimer());
            Point3D rotation = BirdsSplines.getSplines()[i].getRotation(timerBirdsFly.getTimer());
            drawGenericObjectVBOTranslatedRotatedScaledAnimated(shaderDiffuseATColoredAnimated, fmBirdAnimated,
                    animationBird.getFramesCount(), animationBird.getStart(), animationBird.getEnd(), animationBird.getCurrentCoeff(),
                    pointLocal.x, pointLocal.y, pointLocal.z + BIRD_HEIGHT, 0, 0,
                    rotation.z + 90, 3, 3, 3);
        }

        // The sky is drawn last, with culling back on, so depth testing keeps it behind everything
        // drawn before it.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        shaderDiffuse.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, 0, 0, 0f, 0, 0, 0, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Draws the mirrored scene into the offscreen target: the turbines, base and boats through the
     * colored shader with one tint, and the sky through the plain diffuse shader. Rails, water and
     * birds are not drawn here.
     */
    protected void drawReflectionObjects(long time) {

        shaderDiffuseColored.use();

        GLES20.glUniform4f(shaderDiffuseColored.getColor(), 0.578125f, 0.734375f, 0.79296875f, 1f);
        drawTurbines(shaderDiffuseColored);

        setTexture2D(0, fmBase.getDiffuseID(), shaderDiffuseColored.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuseColored, fmBase, 0, 0, 0f, 0, 0, 0, 1.0f, 1.0f, 1.0f);

        setTexture2D(0, fmBoat1.getDiffuseID(), shaderDiffuseColored.getSTexture());
        drawBoat(shaderDiffuseColored, fmBoat1, BoatSplines.getBoat1Spline(), timerBoats.getTimer(), BOAT_SCALE);
        drawBoat(shaderDiffuseColored, fmBoat2, BoatSplines.getBoat2Spline(), timerBoats.getTimer() + 0.5f, BOAT_SCALE);

        shaderDiffuse.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, 0, 0, 0, 0, 0, 0, 1.0f, 1.0f, 1.0f);

    }

    /**
     * Draws all towers with one call at the origin, then 42 blade sets. Each blade set is placed
     * at its Turbines translation, at TURBINE_HEIGHT, and yawed by its Turbines rotation. The
     * shader must already be in use, and both Turbines arrays need at least 42 entries.
     */
    private void drawTurbines(IDiffuseShader shader) {
        //turbine base
        setTexture2D(0, fmTurbines.getDiffuseID(), shader.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shader, fmTurbines, 0, 0, 0f, 0, 0, 0, 1.0f, 1.0f, 1.0f);

        //blades
        for (int i = 0; i < 42; i++) {
            // Each turbine's phase is shifted by i * 0.143 of a turn so the blades do not spin in
            // unison; for turbine 1 that is about 51.5 degrees.
            float angleRotation = -360 * (timerTurbineRotation.getTimer() + i * 0.143f);
            drawTurbineVBOTranslatedRotatedScaled(shader, fmBlades,
                    Turbines.getTranslations()[i].x, Turbines.getTranslations()[i].y, TURBINE_HEIGHT,
                    0, angleRotation, Turbines.getRotations()[i],
                    1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Draws the water mesh with the water shader, which must already be in use. It sends three
     * matrices: projection times view for positions, inverse projection times view for the
     * reflection lookup, and the view matrix alone.
     */
    protected void drawWaterReflectionVBO2(FullModel fm) {
        bindBuffers(fm);

        GLES20.glEnableVertexAttribArray(shaderWaterSurface.getVertex());
        GLES20.glEnableVertexAttribArray(shaderWaterSurface.getaTextureCoord());

        // Interleaved layout of 20 bytes per vertex: xyz floats at offset 0 and uv floats at
        // offset 12.
        GLES20.glVertexAttribPointer(shaderWaterSurface.getVertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(shaderWaterSurface.getaTextureCoord(), 2, GLES20.GL_FLOAT, false, 20, 12);

        Matrix.setIdentityM(mMMatrix, 0);
        // setRotateM with angle 0 yields the identity, so this model matrix adds no transform of
        // its own.
        Matrix.setRotateM(mMMatrix, 0, 0, 1, 0f, 0f);
        rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(shaderWaterSurface.getO2v_projection(), 1, false, mMVPMatrix, 0);

        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0, 1, 0f, 0f);
        rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(mMVPInverted, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPInverted, 0, mProjMatrixInverted, 0, mMVPInverted, 0);
        GLES20.glUniformMatrix4fv(shaderWaterSurface.getO2v_projection_reflection(), 1, false, mMVPInverted, 0);

        GLES20.glUniformMatrix4fv(shaderWaterSurface.getView_matrix(), 1, false, mVMatrix, 0);

        // The index count passed is three times getNumIndeces, so that value is treated as a
        // triangle count here and in the other draw helpers.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }


    /**
     * Draws a vertex-animated mesh. Every vertex stores one xyz per frame followed by one uv pair,
     * and the shader blends between the start and end frame positions using frameCoeff.
     */
    protected void drawGenericObjectVBOTranslatedRotatedScaledAnimated(IBaseAnimatedShader shader, FullModel fm,
                                                                       int framesCount, int startFrame, int endFrame, float frameCoeff,
                                                                       float x, float y, float z, float angleX, float angleY, float angleZ,
                                                                       float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);

        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex1());
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex2());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        // Stride is (frames * 3 + 2) floats; with 10 frames that is 128 bytes, frame 4 starts at
        // byte 48 and the uv at byte 120.
        GLES20.glVertexAttribPointer(shader.getRm_Vertex1(), 3, GLES20.GL_FLOAT, false, (framesCount * 3 + 2) * 4, startFrame * 3 * 4);
        GLES20.glVertexAttribPointer(shader.getRm_Vertex2(), 3, GLES20.GL_FLOAT, false, (framesCount * 3 + 2) * 4, endFrame * 3 * 4);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, (framesCount * 3 + 2) * 4, framesCount * 3 * 4);

        calculateMVPMatrix(x, y, z, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        // Clamped so that an out-of-range coefficient cannot push the blend past either key frame.
        GLES20.glUniform1f(shader.getM(), clamp(frameCoeff, 0.0f, 1.0f));

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }


    /**
     * Builds the blade model matrix as translate, scale, rotate about Z by angleZ, then rotate
     * about Y by angleY. Applied to vertices this runs in reverse: spin about Y first, then yaw
     * about Z, then scale and move into place. angleX is ignored.
     */
    protected void calculateMVPMatrixForTurbine(float x, float y, float z, float angleX, float angleY, float angleZ,
                                                float scaleX, float scaleY, float scaleZ) {
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0, 1, 0f, 0f);
        Matrix.translateM(mMMatrix, 0, x, y, z);
        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
        rotateMatrix(mMMatrix, 0, angleZ, 0, 0, 1);
        rotateMatrix(mMMatrix, 0, angleY, 0, 1, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    }

    /**
     * Does not call use() itself, so the diffuse shader must already be the active program; it
     * draws the quad as a 4-vertex triangle strip with the orthographic matrix.
     */
    @Override
    protected void drawVignette() {
        Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f, 0.0f, 1.0f, 0.0f);

        // glVertexAttribPointer reads a FloatBuffer from its current position, so the position is
        // set to 0 for xyz and to 3 for uv before each call.
        mTriangleVerticesVignette.position(0);
        GLES20.glVertexAttribPointer(shaderDiffuse.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
                20, mTriangleVerticesVignette);
        mTriangleVerticesVignette.position(3);
        GLES20.glEnableVertexAttribArray(shaderDiffuse.getRm_Vertex());

        GLES20.glVertexAttribPointer(shaderDiffuse.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(shaderDiffuse.getRm_TexCoord0());

        GLES20.glUniformMatrix4fv(shaderDiffuse.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * Shared path for static models: bind buffers, set the position/uv attributes, build the MVP
     * from the given transform and draw. The caller must have made the shader active and bound its
     * texture.
     */
    protected void drawDiffuseVBOTranslatedRotatedScaled(IDiffuseShader shader, FullModel fm,
                                                         float x, float y, float z, float angleX, float angleY, float angleZ,
                                                         float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);

        setAttribsIDiffuseVT(shader);

        calculateMVPMatrix(x, y, z, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Like drawDiffuseVBOTranslatedRotatedScaled, but builds the MVP with
     * calculateMVPMatrixForTurbine so the blades spin about their own axis.
     */
    protected void drawTurbineVBOTranslatedRotatedScaled(IDiffuseShader shader, FullModel fm,
                                                         float x, float y, float z, float angleX, float angleY, float angleZ,
                                                         float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);

        setAttribsIDiffuseVT(shader);

        calculateMVPMatrixForTurbine(x, y, z, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Samples the spline at the time wrapped to [0, 1) for position and heading, applies only the
     * heading (z) rotation, and scales evenly.
     */
    protected void drawBoat(IDiffuseShader shader, FullModel fm, Spline3D spline, float timer, float scale) {
        Point3D pointLocal = spline.getCurrentPoint(timer % 1.0f);

        Point3D rotation = spline.getRotation(timer % 1.0f);
        drawDiffuseVBOTranslatedRotatedScaled(shader, fm, pointLocal.x, pointLocal.y, pointLocal.z, 0, 0, rotation.z, scale, scale, scale);
    }

    /**
     * Sets the 20-byte interleaved layout, xyz at offset 0 and uv at offset 12, which every static
     * model here shares.
     */
    protected void setAttribsIDiffuseVT(IDiffuseShader shader) {
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, 12);
    }


    private Point3D pointEye;
    private Point3D pointLookat;
    private Time time;

    /**
     * The eye stays at the chosen camera position while only the target is shaken. For example, at
     * timer 0.25 the offsets are (-400, -400, +400). The up axis is +z.
     */
    private void positionCameraFixed(float timer) {
        float shiftX = (float) Math.sin(timer * 2 * Math.PI * 3) * CAMERA_SHAKE_OFFSET;
        float shiftY = (float) Math.cos(timer * 2 * Math.PI * 6) * CAMERA_SHAKE_OFFSET;
        float shiftZ = (float) Math.cos(timer * 2 * Math.PI * 4) * CAMERA_SHAKE_OFFSET;
        Matrix.setLookAtM(mVMatrix, 0, currentFixedCamera.getPosition().x, currentFixedCamera.getPosition().y, currentFixedCamera.getPosition().z,
                currentFixedCamera.getTarget().x + shiftX, currentFixedCamera.getTarget().y + shiftY, currentFixedCamera.getTarget().z + shiftZ, 0.0f, 0.0f, 1.0f);
        // pointEye records the eye used for this view.
        pointEye.x = currentFixedCamera.getPosition().x;
        pointEye.y = currentFixedCamera.getPosition().y;
        pointEye.z = currentFixedCamera.getPosition().z;
    }

    /**
     * Negating z for both eye and target mirrors the view across the water plane z = 0; the up
     * vector stays +z. pointEye still records the unmirrored position.
     */
    private void positionCameraFixedMirrored(float timer) {
        float shiftX = (float) Math.sin(timer * 2 * Math.PI * 3) * CAMERA_SHAKE_OFFSET;
        float shiftY = (float) Math.cos(timer * 2 * Math.PI * 6) * CAMERA_SHAKE_OFFSET;
        float shiftZ = (float) Math.cos(timer * 2 * Math.PI * 4) * CAMERA_SHAKE_OFFSET;
        Matrix.setLookAtM(mVMatrix, 0, currentFixedCamera.getPosition().x, currentFixedCamera.getPosition().y, -currentFixedCamera.getPosition().z,
                currentFixedCamera.getTarget().x + shiftX, currentFixedCamera.getTarget().y + shiftY, -(currentFixedCamera.getTarget().z + shiftZ), 0.0f, 0.0f, 1.0f);
        pointEye.x = currentFixedCamera.getPosition().x;
        pointEye.y = currentFixedCamera.getPosition().y;
        pointEye.z = currentFixedCamera.getPosition().z;
    }

    /**
     * The eye follows the camera spline and looks at the point 0.1 further along it, wrapping past
     * 1.0; for example, 0.95 looks toward 0.05. The banking spline value is converted with 360/2π,
     * so it is read as radians.
     */
    protected void positionCameraByPath(double sequence) {

        double sequnceLookat = sequence + 0.10d;
        if (sequnceLookat > 1.0d)
            sequnceLookat -= 1.0d;

        Point3D pointTemp = Cameras.getCameraSpline().getCurrentPoint(sequnceLookat);
        pointLookat.x = pointTemp.x;
        pointLookat.y = pointTemp.y;
        pointLookat.z = pointTemp.z;

        pointEye = Cameras.getCameraSpline().getCurrentPoint(sequence);
        float banking = (float) Cameras.getBankingSpline().getCurrentPoint(sequence) / 6.2831855f * 360.0f;
        setLookAtMWithBanking(mVMatrix, 0, pointEye.x, pointEye.y, pointEye.z, pointLookat.x, pointLookat.y, pointLookat.z, 0f, 0f, 1.0f, banking);
    }

    protected void positionCameraByPathMirrored(double sequence) {

        double sequnceLookat = sequence + 0.10d;
        if (sequnceLookat > 1.0d)
            sequnceLookat -= 1.0d;

        Point3D pointTemp = Cameras.getCameraSpline().getCurrentPoint(sequnceLookat);
        pointLookat.x = pointTemp.x;
        pointLookat.y = pointTemp.y;
        pointLookat.z = pointTemp.z;

        pointEye = Cameras.getCameraSpline().getCurrentPoint(sequence);
        float banking = (float) Cameras.getBankingSpline().getCurrentPoint(sequence) / 6.2831855f * 360.0f;
        // The mirrored path negates both z values and reverses the bank angle so the reflected
        // roll matches the main view.
        setLookAtMWithBanking(mVMatrix, 0, pointEye.x, pointEye.y, -pointEye.z, pointLookat.x, pointLookat.y, -pointLookat.z, 0f, 0f, 1, -banking);
    }

    /**
     * Builds a look-at matrix as gluLookAt does, then applies the banking rotation about the Y
     * axis before the eye translation. Because the rotation comes before the translation in matrix
     * order, it pivots about the eye point. The eye must differ from the center, and the view
     * direction must not be parallel to up, or a zero-length normalization produces infinities.
     */
    public void setLookAtMWithBanking(float[] rm, int offset, float eyeX, float eyeY,
                                      float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY,
                                      float upZ, float banking) {

        // See the OpenGL GLUT documentation for gluLookAt for a description
        // of the algorithm. We implement it in a straightforward way:

        float fx = centerX - eyeX;
        float fy = centerY - eyeY;
        float fz = centerZ - eyeZ;

        // Normalize f
        float rlf = 1.0f / Matrix.length(fx, fy, fz);
        fx *= rlf;
        fy *= rlf;
        fz *= rlf;

        // compute s = f x up (x means "cross product")
        float sx = fy * upZ - fz * upY;
        float sy = fz * upX - fx * upZ;
        float sz = fx * upY - fy * upX;

        // and normalize s
        float rls = 1.0f / Matrix.length(sx, sy, sz);
        sx *= rls;
        sy *= rls;
        sz *= rls;

        // compute u = s x f
        float ux = sy * fz - sz * fy;
        float uy = sz * fx - sx * fz;
        float uz = sx * fy - sy * fx;

        // Rows hold the side, up and negated forward vectors; Android matrices are column-major,
        // so this fills the upper-left 3x3.
        rm[offset + 0] = sx;
        rm[offset + 1] = ux;
        rm[offset + 2] = -fx;
        rm[offset + 3] = 0.0f;

        rm[offset + 4] = sy;
        rm[offset + 5] = uy;
        rm[offset + 6] = -fy;
        rm[offset + 7] = 0.0f;

        rm[offset + 8] = sz;
        rm[offset + 9] = uz;
        rm[offset + 10] = -fz;
        rm[offset + 11] = 0.0f;

        rm[offset + 12] = 0.0f;
        rm[offset + 13] = 0.0f;
        rm[offset + 14] = 0.0f;
        rm[offset + 15] = 1.0f;

        rotateMatrix(rm, offset, banking, 0, 1, 0);
        Matrix.translateM(rm, offset, -eyeX, -eyeY, -eyeZ);

    }

    /**
     * Resets the FPS counters, the water shader's time base and lastFrameTime, so the first frame
     * after a resize does not see a large elapsed time.
     */
    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        super.onSurfaceChanged(glUnused, width, height);
        startTimeMillis = getSystemTime();
        framesCount = 0;

        // The aspect falls back to 1 when height is 0. This projection is rewritten by setFOV on
        // every draw pass.
        float aspect = 1.0f;
        if (height > 0)
            aspect = (float) width / height;
        if (width >= height) {
            setFOV(mProjMatrix, 25f, aspect, 20, 1000);
        } else {
            setFOV(mProjMatrix, 40f, aspect, 20, 1000);
        }

        GLES20.glClearColor(0, 0, 0, 1f);
        screenWidth = width;
        screenHeight = height;
        lastFrameTime = getSystemTime();
    }

    protected void setFOV() {
        setFOV(screenWidth, screenHeight);
    }

    /**
     * Fixed and Cinematic use the normal FOV factor; any other mode gets the narrow one.
     */
    protected void setFOV(int w, int h) {
        if ((cameraMode == CameraMode.Fixed) || (cameraMode == CameraMode.Cinematic))
            setCameraFOV(FOV_NORMAL, w, h);
        else
            setCameraFOV(FOV_NARROW, w, h);
    }

    /**
     * Writes matching forward and inverse projections with near 30 and far 40000. The base angle
     * is 75 degrees when the width is at least the height, otherwise 90; for example, a 1080x1920
     * portrait screen in Fixed mode gets 90 degrees.
     */
    protected void setCameraFOV(float factor, int w, int h) {
        float aspect = 1.0f;
        // The aspect stays 1 while screenHeight is still 0.
        if (screenHeight > 0)
            aspect = (float) w / h;
        if (w >= h) {
            setFOV(mProjMatrix, factor * 75f, aspect, 30, 40000);
            setFOVInv(mProjMatrixInverted, factor * 75f, aspect, 30, 40000);
        } else {
            setFOV(mProjMatrix, factor * 90f, aspect, 30, 40000);
            setFOVInv(mProjMatrixInverted, factor * 90f, aspect, 30, 40000);
        }

    }


    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // The base class runs first to set up the context. GL objects belong to the context, so
        // initWater rebuilds the offscreen texture and framebuffer on every new surface.
        super.onSurfaceCreated(glUnused, config);
        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }
        initWater();
    }

    /**
     * Creates the 768x256 non-power-of-two texture, attaches it to a new framebuffer object, and
     * fills the vignette buffer. The buffer is direct and in native order because GL reads it from
     * client memory.
     */
    private void initWater() {

        textureWaterOffscreenID = getGLLoader().createNPOTTexture("water_offscreen", WATER_OFFSCREEN_WIDTH, WATER_OFFSCREEN_HEIGHT, false);
        checkGlError("offscreen texture");

        //create framebuffer object
        fboOffscreenWater = new FrameBufferObject();
        fboOffscreenWater.setTextureHandle(textureWaterOffscreenID);
        fboOffscreenWater.setWidth(WATER_OFFSCREEN_WIDTH);
        fboOffscreenWater.setHeight(WATER_OFFSCREEN_HEIGHT);
        fboOffscreenWater.createGLData();

        // 20 floats at 4 bytes each, which is 80 bytes.
        mTriangleVerticesVignette = ByteBuffer.allocateDirect(
                mQuadTriangles.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleVerticesVignette.put(mQuadTriangles).position(0);
    }

    @Override
    public void setXOffset(float xOffset) {
    }

    @Override
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    public void setOrientationCoeffY(float axisCoeff) {
        super.setOrientationCoeffY(axisCoeff);
        // Maps 0..1 to +90..-90 degrees of pitch, clamped to [-10, 85]; for example, 0.25 gives
        // 45, 0 gives 85 and 1 gives -10.
        anglePitch = clamp(-(axisCoeff - 0.5f) * 180f, -10f, +85f);
    }

    /**
     * sets the speed multiplier. 1.0 for normal speed, 0.5 for half speed, 2.0 for double speed.
     * @param speedMultiplier speed multiplier.
     */
    public void setSpeedMultiplier(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;


        float timer = timerCamera.getTimer();
        timerCamera = new RotatingTimer(CAMERA_TIMER_PERIOD / speedMultiplier);
        timerCamera.setTimer(timer);
    }



}
