/*
 * Renders an animated 3D scene of a statue on a table under a sky dome, with light shafts, dust
 * sprites, soft smoke and a vignette, for a wallpaper surface. Setters record the chosen statue,
 * materials and options; a scene reset then makes loadGLData free the old assets and load models
 * and textures, picking the compressed-texture format from the GL version and the package version
 * suffix. Each frame, onDrawFrame decays the rotation impulse, advances the yaw, iterates the
 * timers and calls drawObjects. With OpenGL ES 3, drawObjects first renders scene depth into an
 * offscreen framebuffer, which the smoke pass later samples for soft edges, and then draws the
 * full scene to the screen. onSurfaceChanged must run before drawing, because it sets the screen
 * size, sprite size and offscreen targets that the draw passes read.
 */
package org.nortavo.livewallpapertulips.common.buddha;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLES30;
import android.opengl.GLES31Ext;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.FrameBufferObject;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.buddha.shaders.LMTableShader;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.SoftPointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.SphericalMapLMShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.IDepthReadShader;
import org.nortavo.livewallpapertulips.common.shaders.LightShaftShader;
import org.nortavo.livewallpapertulips.common.shaders.SoftDiffuseColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;

/**
 * Concrete base renderer whose draw steps are protected, so subclasses can add work in
 * prepareDrawObjects or replace single passes while keeping the depth-then-color order of
 * performDrawObjects.
 */
public class BuddhaBaseRenderer extends BaseRenderer {
    protected static final long CAMERA_TIMER_PERIOD = 120000; // one loop per 120 seconds
    /**
     * Period of timerAdditionalCamera, whose phase makes the camera height and look-at target bob
     * up and down in positionCamera.
     */
    private static final float ADDITIONAL_CAMERA_SPEED = 77000;

    /**
     * Multiplier that setFOV() passes to setCameraFOV; at 1.0 the landscape and portrait angles
     * below are used unchanged.
     */
    protected static final float FOV_NORMAL = 1.0f;
    /**
     * Angle passed to setFOV when the surface is at least as wide as it is tall.
     */
    private static final float FOV_LANDSCAPE = 25.0f;
    private static final float FOV_PORTRAIT = 40.0f;
    /**
     * Number of dust patches placed by fillParticles; each patch draws the whole "particles_20"
     * model as points.
     */
    private static final int DUST_COUNT = 8;

    /**
     * Built in the constructor with CAMERA_TIMER_PERIOD × speedMultiplier; speedMultiplier is
     * still 1.0 at that point, so the period is 120000.
     */
    protected RotatingTimer timerCamera;

    /**
     * Phase source for the dust patch rotation angles and for the per-sprite spin of the smoke
     * quads.
     */
    private RotatingTimer timerDustRotation;
    /**
     * Phase source for the angle by which the whole smoke ring is turned around the Z axis.
     */
    private RotatingTimer timerSmokeRotation;
    /**
     * Phase source for the two brightness factors that make the two halves of the dust flicker out
     * of step.
     */
    private RotatingTimer timerDustFlicker;

    private RotatingTimer timerAdditionalCamera;
    /**
     * Scales only the camera timer period, and is read only when the constructor builds that
     * timer.
     */
    protected float speedMultiplier = 1.0f;

    private static final float DUST_SPEED = 350000;
    private static final float SMOKE_SPEED = 90333;
    private static final float DUST_FLICKER_SPEED = 10000; // ten seconds per cycle

    /**
     * this number will multiplied by screen resolution
     */
    public static final float DUST_SPRITE_SIZE = 0.18f;
    /**
     * Defined next to DUST_SCALE; drawSmoke itself scales each smoke quad by 2.3.
     */
    protected static final float SMOKE_SCALE = 0.75f;
    /**
     * Uniform scale applied to each dust patch model in drawDust.
     */
    protected static final float DUST_SCALE = 0.75f;
    public static final float SMOKE_SPRITE_SIZE = 15000;
    /**
     * Near and far planes of the per-pass projection; initDepthReadShader passes the same pair to
     * the smoke shader so it can turn the stored depth back into distance.
     */
    private static final float Z_NEAR = 50;
    private static final float Z_FAR = 2000;

    /**
     * Box that fillParticles spreads the dust patches over, centred on the origin in X and Y.
     */
    private static final Point3D SCENE_SIZE = new Point3D(350, 350, 200);
    private static final GLColor DUST_COLOR = new GLColor(20, 18, 15);
    private static final GLColor SMOKE_COLOR = new GLColor(75, 76, 92);
    /**
     * Lifts the dust box along Z, so patch heights land in the range from 100 to 300.
     */
    private static final float DUST_OFFSET_Z = 200;

    /**
     * Width of the depth-difference band over which smoke fades out where it meets geometry,
     * passed as the transition size uniform.
     */
    private static final float SMOKE_SOFTNESS = 0.08f;

    // models
    protected FullModel fmBuddha;
    protected FullModel fmTable;
    protected FullModel fmSky;
    protected FullModel fmVignette;
    protected FullModel fmQuad;

    /**
     * Offscreen target holding the depth prepass; rebuilt at each surface size change and only on
     * ES 3.
     */
    protected FrameBufferObject fboOffscreen;

    /**
     * When set, onSurfaceCreated calls clearCache once and resets the flag.
     */
    protected Boolean bCleanUpCache = false;
    /**
     * Decides whether the rotation impulse settles at ±autoRotationSpeed (keeps turning) or at 0
     * (stops) after a fling.
     */
    private boolean bAutoRotate = true;
    /**
     * Steady yaw rate in impulse units; also scales the impulse set by changeSpeed.
     */
    private float autoRotationSpeed = 1;
    /**
     * Gates changeSpeed; while false, swipes do not change the rotation impulse.
     */
    private Boolean bRotationImpulse = true;
    /**
     * Consumed by loadGLData: when true the current statue, sky, table and sphere-map assets are
     * released before reloading, and the flag goes back to false.
     */
    private boolean bResetScene = false;
    private Boolean bReloadScene = false;
    protected FullModel fmDustPatch;

    /**
     * Point size for dust sprites in pixels, set in onSurfaceChanged from the shorter screen side.
     */
    protected float dustSpriteSize;
    /**
     * Random dust patch centres, filled once in the constructor and kept for the life of the
     * renderer.
     */
    private Point3D[] dustCoordinates;

    /**
     * Suffix inserted into statue model and lightmap asset paths; empty selects the unsuffixed
     * files.
     */
    private String m_buddhaStatue = "";
    private String m_buddhaMaterial = "";
    private String m_tableMaterial = "";
    private String m_skyMaterial = "";
    protected FullModel fmShafts;
    /**
     * When false, drawVignetteObject draws nothing.
     */
    private Boolean bDrawVignette = true;
    /**
     * Gates both drawDust and drawSmoke.
     */
    private Boolean bDrawDust = true;

    /**
     * Scales the orbit radius and camera height in positionCamera; 1.0 gives a radius of 460.
     */
    private float distanceToCamera = 1.0f;

    // vector of movement
    private float rotationImpulse;

    // shaders
    protected DiffuseShader shaderDiffuse;
    protected LMTableShader shaderLMTable;
    protected SphericalMapLMShader shaderSphericalMapLM;
    protected LightShaftShader shaderShaft;
    protected PointSpriteScaledColoredShader shaderPointSpriteScaledColored;
    protected VertexVignetteShader shaderVertexVignette;
    protected SoftDiffuseColoredShader shaderSoftDiffuseColored;
    protected SoftPointSpriteScaledColoredShader shaderSoftPointSpriteScaledColored;
    /**
     * GL name of the sphere environment map selected by m_buddhaMaterial, bound to unit 1 when the
     * statue is drawn.
     */
    protected int textureSphericalMap;

    /**
     * -1 means the offscreen color texture has not been created, so initOffscreen has nothing to
     * unload.
     */
    private int textureOffscreenColorID = -1;
    /**
     * Depth texture written by the prepass and bound to unit 2 for the soft smoke shader; -1 until
     * initOffscreen first runs.
     */
    private int textureOffscreenDepthID = -1;

    /**
     * Eighteen base smoke positions {x, y, z}; drawSmoke stretches them by 1.6 in X and Y,
     * flattens Z and turns the whole set around the Z axis.
     */
    private float[][] m_smokeCoordinates = new float[][] {
            {-219.18832f, -77.76588f, -32.00013f},
            {-164.91728f, -155.53175f, -3.268164f},
            {-74.09345f, -109.37942f, -100.97982f},
            {-54.972435f, -218.31369f, -125.00683f},
            {68.940094f, -109.37942f, -57.751873f},
            {54.972427f, -218.31369f, -46.00914f},
            {209.9123f, -77.76588f, -144.10669f},
            {164.91728f, -155.53175f, 37.452087f},
            {-237.27867f, -9e-06f, 63.925693f},
            {224.9106f, -9e-06f, 69.07658f},
            {-219.18832f, 77.76587f, -143.54585f},
            {-74.09345f, 107.15379f, -18.438652f},
            {68.94011f, 107.15382f, 9.984768f},
            {209.9123f, 77.76587f, -87.094765f},
            {-164.9173f, 155.53175f, -42.64765f},
            {-54.972443f, 214.75269f, 36.233562f},
            {54.972427f, 214.75269f, 29.778637f},
            {164.91728f, 155.53175f, -194.97696f}
    };
    /**
     * Updated on every positionCamera call with the current eye position.
     */
    private Point3D cameraPosition = new Point3D();

    /**
     * Dust positions and all timers are created here, before any GL context exists; GL objects are
     * made later in loadGLData and onSurfaceChanged.
     */
    public BuddhaBaseRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
        bDebug = false;
        fillParticles();
        timerCamera = new RotatingTimer(CAMERA_TIMER_PERIOD * speedMultiplier);
        timerDustRotation = new RotatingTimer(DUST_SPEED);
        timerSmokeRotation = new RotatingTimer(SMOKE_SPEED);
        timerDustFlicker = new RotatingTimer(DUST_FLICKER_SPEED);
        timerAdditionalCamera = new RotatingTimer(ADDITIONAL_CAMERA_SPEED);
    }

    /**
     * Places each dust patch uniformly in SCENE_SIZE around the origin, raised by DUST_OFFSET_Z.
     * Since 0.5 - Math.random() lies in (-0.5, 0.5], x and y fall in (-175, 175] and z in (100,
     * 300]; a random value of 0.2 gives x = 0.3 × 350 = 105.
     */
    private void fillParticles() {
        dustCoordinates = new Point3D[DUST_COUNT];
        // fill coordinates
        for (int i = 0; i < DUST_COUNT; i++) {
			dustCoordinates[i] = new Point3D((float) ((0.5 - Math.random())
					* SCENE_SIZE.x), (float) ((0.5 - Math.random())
					* SCENE_SIZE.y), (float) ((0.5 - Math.random())
					* SCENE_SIZE.z) + DUST_OFFSET_Z);
            // Logs each generated position at debug level.
            Log.d(TAG, dustCoordinates[i].x + " " + dustCoordinates[i].y
                    + " " + dustCoordinates[i].z);
        }
    }

    /**
     * Only builds the shader objects; the draw methods later call use() on each one and bind its
     * uniforms and attributes.
     */
    @Override
    protected void createShaders() {
        shaderDiffuse = new DiffuseShader();
        shaderSoftDiffuseColored = new SoftDiffuseColoredShader();
        shaderLMTable = new LMTableShader();
        shaderSphericalMapLM = new SphericalMapLMShader();
        shaderShaft = new LightShaftShader();
        shaderPointSpriteScaledColored = new PointSpriteScaledColoredShader();
        shaderSoftPointSpriteScaledColored = new SoftPointSpriteScaledColoredShader();
        shaderVertexVignette = new VertexVignetteShader();
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        // Asks the VM to collect after cached data is released, since reloads happen while large
        // texture buffers may still be referenced.
        System.gc();
    }

    @Override
    public void freeGLResources() {
    }

    @Override
    public void setXOffset(float xOffset) {
    }

    @Override
    protected void loadModels() {
    }

    @Override
    protected void loadTextures() {
    }

    /**
     * Loads every model and texture for the current statue, material and sky choices. A pending
     * reset first frees the old assets. Texture format is then chosen in order: ASTC when ES 3.2
     * is present and the version name ends in ".5"; ETC2 with PNG normals and smoke on ES 3.0 with
     * ".4"; ETC1 with PNG normals and smoke when the version ends in ".1". If none of these match,
     * shafts, sky, table, smoke and the statue normal map get no texture from this method.
     */
    @Override
    protected void loadGLData() {
        // Read once per load; an empty name (package lookup failed) ends with none of ".5", ".4"
        // or ".1".
        String version = getVersionName();
        // Only the statue model is fully freed and nulled, so the load below creates it again from
        // the new path; sky and table keep their geometry and only drop their textures.
        if (bResetScene) {
            // free all resources
            clearCache();
            if (fmBuddha != null) {
                fmBuddha.freeGLResources();
                fmBuddha = null;
            }
            if (fmSky != null) {
                fmSky.unloadTextures();
            }
            if (fmTable != null) {
                fmTable.unloadTextures();
            }
            // Sphere map is released here because its file name depends on m_buddhaMaterial, which
            // may have changed.
            unloadTexture(textureSphericalMap);
            System.gc();
            bResetScene = false;
        }

        // Each call passes the current model reference back into FullModel.loadModel together with
        // the asset path.
        fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(),
                "models/sky");
        fmTable = FullModel.loadModel(fmTable, mWallpaper.getContext(),
                "models/table");
        this.fmShafts = FullModel
                .loadModel(fmShafts, mWallpaper.getContext(), "models/shafts");

        // With m_buddhaStatue "2", for example, the path becomes "models/buddha2"; the same suffix
        // picks the matching table lightmap and statue lightmap and normal map below.
        this.fmBuddha = FullModel.loadModel(fmBuddha, mWallpaper.getContext(),
                "models/buddha" + m_buddhaStatue);
        this.fmDustPatch = FullModel.loadModel(fmDustPatch,
                mWallpaper.getContext(), "models/particles_20");
        this.fmVignette = FullModel.loadModel(fmVignette,
                mWallpaper.getContext(), "models/vignette-round-vntao");
        this.fmQuad = FullModel.loadModel(fmQuad, mWallpaper.getContext(),
                "models/smoke100");

        // Table and statue lightmaps and the dust texture are ETC1 on every branch, so they load
        // before the format choice.
        fmTable.setLightMapID(getGLLoader().loadETC1Texture(
                "textures/table/table_lm_buddha" + m_buddhaStatue + ".pkm",
                true));

        fmBuddha.setLightMapID(getGLLoader().loadETC1Texture(
                "textures/buddha/buddha" + m_buddhaStatue + "_lm.pkm"));

        fmDustPatch.setDiffuseID(getGLLoader().loadETC1Texture(
                "textures/dust.pkm"));
        // Sphere map file is "textures/spheres/sphere_" + m_buddhaMaterial + ".png", e.g.
        // "sphere_gold.png" for material "gold".
        textureSphericalMap = getGLLoader().loadTextureNonPremultiplied(
                "textures/spheres/sphere_" + m_buddhaMaterial + ".png", false, false, false);

        // ASTC branch: the loader gets explicit block formats and pixel sizes, with sky and table
        // sizes taken from getSkySize and getTableSize.
        if (isES32() && version.endsWith(".5")) {
            this.fmShafts.setDiffuseID(getGLLoader().loadASTCTexture(
                    "textures/astc/shafts.astc",
                    GLES31Ext.GL_COMPRESSED_RGBA_ASTC_6x6_KHR, 32, 256));

            // Normal map is passed extra boolean flags not used on the other ASTC loads in this
            // branch.
            fmBuddha.setNormalMapID(getGLLoader().loadASTCTexture(
                    "textures/buddha/astc/buddha" + m_buddhaStatue + "_normal.astc",
                    GLES31Ext.GL_COMPRESSED_RGBA_ASTC_6x6_KHR, 512, 512, false, true));

            // With m_skyMaterial "1" this loads "textures/sky/astc/sky1.astc" at 256×128; any
            // other value uses 512×256.
            fmSky.setDiffuseID(getGLLoader().loadASTCTexture(
                    "textures/sky/astc/sky" + m_skyMaterial + ".astc",
                    GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR,
                    getSkySize()[0], getSkySize()[1]));

            fmTable.setDiffuseID(getGLLoader().loadASTCTexture(
                    "textures/table/astc/" + m_tableMaterial + ".astc",
                    GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR,
                    getTableSize()[0], getTableSize()[1]));

            fmQuad.setDiffuseID(getGLLoader().loadASTCTexture(
                    "textures/astc/smoke.astc",
                    GLES31Ext.GL_COMPRESSED_RGBA_ASTC_6x6_KHR, 128, 128));

        } else if (isES30() && version.endsWith(".4")) {
            this.fmShafts.setDiffuseID(getGLLoader().loadETC2Texture(
                    "textures/etc2/shafts.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmBuddha.setNormalMapID(getGLLoader().loadTextureNonPremultiplied(
                    "textures/buddha/buddha" + m_buddhaStatue + "_normal.png",
                    false, false, false));

            fmSky.setDiffuseID(getGLLoader().loadETC2Texture(
                    "textures/sky/etc2/sky" + m_skyMaterial + ".pkm",
                    GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmTable.setDiffuseID(getGLLoader().loadETC2Texture(
                    "textures/table/etc2/" + m_tableMaterial + ".pkm",
                    GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmQuad.setDiffuseID(getGLLoader().loadTextureNonPremultiplied(
                    "textures/smoke.png", false, false, false));
        } else if (version.endsWith(".1")) {
            this.fmShafts.setDiffuseID(getGLLoader().loadETC1Texture(
                    "textures/shafts.pkm"));
            fmBuddha.setNormalMapID(getGLLoader().loadTextureNonPremultiplied(
                    "textures/buddha/buddha" + m_buddhaStatue + "_normal.png",
                    false, false, false));

            fmSky.setDiffuseID(getGLLoader().loadETC1Texture(
                    "textures/sky/sky" + m_skyMaterial + ".pkm"));
            fmTable.setDiffuseID(getGLLoader().loadETC1Texture(
                    "textures/table/" + m_tableMaterial + ".pkm"));
            fmQuad.setDiffuseID(getGLLoader().loadTextureNonPremultiplied(
                    "textures/smoke.png", false, false, false));

        }
    }

    /**
     * Pixel size of the ASTC sky texture, required because the ASTC loader is given width and
     * height explicitly. Only sky material "1" is the small 256×128 image; every other value,
     * including an empty string, maps to 512×256.
     */
    private int[] getSkySize() {
        if (m_skyMaterial.equals("1")) {
            return new int[]{256, 128};
        } else {
            return new int[]{512, 256};
        }
    }

    /**
     * Pixel size of the ASTC table texture for each table material name; unknown names, and the
     * empty default, fall back to 256×256.
     */
    private int[] getTableSize() {
        switch (m_tableMaterial) {
            case "granite": return new int[]{256, 256};
            case "marble": return new int[]{256, 256};
            case "planks1": return new int[]{512, 512};
            case "tiles-2": return new int[]{512, 512};
            case "tiles-blue-1": return new int[]{512, 512};
            case "tiles-blue-2": return new int[]{512, 512};
            case "tiles-blue-ornament": return new int[]{512, 512};
            case "tiles-circles": return new int[]{512, 512};
            case "tiles-green": return new int[]{512, 512};
            case "wood3": return new int[]{256, 256};
            default: return new int[]{256, 256};
        }
    }

    /*
     * Update the screen
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        // One timestamp drives this whole frame; it becomes lastFrameTime at the end, so each step
        // below measures the time elapsed since the previous frame.
        long time = getSystemTime();

        // Exactly ±1 is the resting value when autoRotationSpeed is 1 and is skipped. Any other
        // value decays by the elapsed fraction of 600 ms: 60 ms multiplies it by 0.9, so 10
        // becomes 9. Once below autoRotationSpeed in size it snaps to ±autoRotationSpeed (keeping
        // its sign) or to 0, so a resting value other than ±1 decays and snaps back on every
        // frame. A zero impulse with auto-rotation on becomes +autoRotationSpeed.
        if (rotationImpulse != 1 && rotationImpulse != -1) {
            // decailing rotation
            rotationImpulse *= 1 - ((System.currentTimeMillis() - lastFrameTime) / 600f);
            // Compared against the magnitude so a fling to the left settles into a leftward spin.
            if (Math.abs(rotationImpulse) < 1 * autoRotationSpeed) {
                if (bAutoRotate) {
                    if (rotationImpulse < 0) {
                        rotationImpulse = -1 * autoRotationSpeed;
                    } else {
                        rotationImpulse = 1 * autoRotationSpeed;
                    }
                } else {
                    rotationImpulse = 0;
                }
            }
        }

        // keep velocity
        if (Math.abs(rotationImpulse) > 30) {
            // Clamps the impulse to ±30 so an extreme value cannot spin the scene faster than 30
            // units.
            if (rotationImpulse < 0) {
                rotationImpulse = -30;
            } else {
                rotationImpulse = 30;
            }
        }

        // rotation
        angleYaw += ((System.currentTimeMillis() - lastFrameTime) / 350f) * rotationImpulse;
        // The yaw step is elapsed/350 × impulse degrees, so at impulse 1 the yaw grows by 1 degree
        // every 350 ms and at the clamp of 30 by 30 degrees. The remainder keeps it within (-360,
        // 360) but keeps its sign.
        angleYaw %= 360f;

        // time
        updateTimers(time, lastFrameTime);

        // draw our object
        drawObjects();

        // fps counter
        framesCount++;

        // Average fps since onSurfaceChanged reset the counters: 500 frames over 20000 ms gives
        // 25.
        if (bDebug && framesCount % 100 == 0) {
            fps = framesCount * 1000 / (getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }
        // Must be stored after drawing, because every elapsed-time computation in the next frame
        // subtracts this value.
        lastFrameTime = time;
    }

    /**
     * Advances each timer by the interval between the two timestamps; subclasses can override to
     * add timers but should keep these calls so the camera, dust, smoke and flicker phases keep
     * moving.
     */
    protected void updateTimers(long time, long lastFrameTime) {
        timerCamera.iterate(time, lastFrameTime);
        timerDustRotation.iterate(time, lastFrameTime);
        timerSmokeRotation.iterate(time, lastFrameTime);
        timerDustFlicker.iterate(time, lastFrameTime);
        timerAdditionalCamera.iterate(time, lastFrameTime);
    }

    /**
     * Orbits the camera around the origin with +Z up. The angle is 2 × angleYaw degrees, so the
     * camera goes round once every 180 yaw degrees: at yaw 45 it sits at x = 460·distance, y = 0.
     * Height is 100 + 150·distance plus a ±50 bob from the additional timer, and the look-at
     * height also varies with the bob and the orbit angle.
     */
    protected void positionCamera(double time) {
        // camera movement
        double additionalCameraAngle = Math.sin(timerAdditionalCamera.getTimer() * Math.PI * 2);
        // sin and cos of the same angle keep the eye on a circle of radius 460 × distanceToCamera
        // in the XY plane.
        float eyeX = (float) (460 * distanceToCamera * Math.sin(2 * angleYaw / 360.0 * Math.PI * 2));
        float eyeY = (float) (460 * distanceToCamera * Math.cos(2 * angleYaw / 360.0 * Math.PI * 2));
        float eyeZ = (float) (100 + 150 * distanceToCamera + 50 * additionalCameraAngle);

        cameraPosition.x = eyeX;
        cameraPosition.y = eyeY;
        cameraPosition.z = eyeZ;

        // The target height is 75 − 10·distance·(1 + bob) + 20·sin(orbit angle); with distance 1,
        // bob 0 and orbit angle 0 it is 65.
        Matrix.setLookAtM(mVMatrix, 0,
                eyeX,
                eyeY,
                eyeZ,
                0f,
                0f,
                75 + 10 * distanceToCamera * -1 * (float) (1 + additionalCameraAngle) + (float) (20 * Math.sin(2 * angleYaw / 360.0 * Math.PI * 2)), // eye, center, up
                0f,
                0f,
                1f);

    }

    /**
     * Timestamp is read again here instead of reusing the one from onDrawFrame, and is passed to
     * both the prepare and perform steps.
     */
    @Override
    protected void drawObjects() {
        long time = getSystemTime();

        prepareDrawObjects(time);

        performDrawObjects(time);
    }

    /**
     * Hook for subclasses to update state before any pass is drawn; empty here.
     */
    protected void prepareDrawObjects(long time) {
    }

    /**
     * Draws in two passes when ES 3 is available: a depth-only pass into fboOffscreen, then the
     * full scene into the default framebuffer. Camera and projection are set again before each
     * pass because both are stored in shared matrices.
     */
    protected void performDrawObjects(long time) {
        // Without ES 3 there is no depth texture, and drawSmoke skips itself for the same reason.
        if (isES3()) {
            // draw Depth
            // bind the off-screen FBO to also generate a depth texture as one of the
            // output images. the depth effectively acts like another color output
            GLES30.glColorMask(false, false, false, false);
            // Color writes are already disabled above, so only the depth attachment receives data
            // in this pass.
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboOffscreen.getFramebufferHandle());
            GLES30.glViewport(0, 0, fboOffscreen.getWidth(), fboOffscreen.getHeight());
            GLES30.glDepthMask(true);
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);
            GLES30.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
            positionCamera(time);
            setFOV();

            // Only occluders that soft smoke must fade against are drawn into depth.
            drawDepthObjects(time);
        }

        // regular render
        invalidateColorAttachment();

        // prepare
        GLES30.glColorMask(true, true, true, true);
        // Color writes are re-enabled before binding the screen, because glClear honours the color
        // mask and the screen color would otherwise not be cleared.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glViewport(0, 0, screenWidth, screenHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glCullFace(GLES30.GL_BACK);

        // Recomputed here so this pass does not depend on the prepass having run, as it does not
        // on ES 2.
        positionCamera(time);
        setFOV();

        drawSceneObjects(time);
    }

    /**
     * Opaque geometry first with depth writes on; then the table with alpha blending; then
     * transparent layers with depth writes off so they neither hide one another nor the statue.
     * Depth writes and blending are restored at the end for the next frame.
     */
    protected void drawSceneObjects(long time) {
        GLES30.glDepthMask(true);
        GLES30.glDisable(GLES30.GL_BLEND);

        drawBuddha();
        drawSky();

        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        drawTable();

        GLES30.glDepthMask(false);
        drawShafts();
        drawDust();
        drawSmoke();
        drawVignetteObject();
        GLES30.glDepthMask(true);
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    /**
     * Draws the same geometry the color pass uses as occluders, so depth matches the visible
     * statue and table.
     */
    protected void drawDepthObjects(long time) {
        GLES30.glDepthMask(true);
        GLES30.glDisable(GLES30.GL_BLEND);

        drawBuddha();
        drawTable();
    }

    /**
     * Draws a screen quad from mTriangleVerticesVignette with the diffuse shader and the
     * orthographic matrix. The interleaved floats are x, y, z, u, v, so the stride is 20 bytes and
     * texture coordinates start at the fourth float. It overwrites mVMatrix with a fixed look-at,
     * so positionCamera must run again before any scene draw.
     */
    @Override
    protected void drawVignette() {
        Matrix.setLookAtM(mVMatrix, 0, 0f, 0f, 0f, 0f, 0f, 10f, 0f, 1f, 0f);
        mTriangleVerticesVignette.position(0);
        GLES30.glVertexAttribPointer(shaderDiffuse.getRm_Vertex(), 3, GLES30.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        mTriangleVerticesVignette.position(3);
        GLES30.glEnableVertexAttribArray(shaderDiffuse.getRm_Vertex());
        GLES30.glVertexAttribPointer(shaderDiffuse.getRm_TexCoord0(), 2, GLES30.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        GLES30.glEnableVertexAttribArray(shaderDiffuse.getRm_TexCoord0());
        GLES30.glUniformMatrix4fv(shaderDiffuse.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * Statue is shaded with its normal map on unit 0, the sphere environment map on unit 1 and its
     * lightmap, bound as the AO map, on unit 2; it is drawn at the origin without rotation or
     * scaling.
     */
    protected void drawBuddha() {
        // spherical map test
        shaderSphericalMapLM.use();
        setTexture2D(0, fmBuddha.getNormalMapID(),
                shaderSphericalMapLM.getNormalMap());
        setTexture2D(1, textureSphericalMap,
                shaderSphericalMapLM.getSphereMap());

        setTexture2D(2, fmBuddha.getLightMapID(),
                shaderSphericalMapLM.getAoMap());

        drawBuddhaVBOTranslatedRotatedScaled(shaderSphericalMapLM, fmBuddha,
                0, 0, 0, 0, 0f, 0, 1f, 1f, 1f);
    }

    /**
     * Shafts are tinted with color (180, 180, 200)/255 at alpha 0.22; they draw while depth writes
     * are off, so they never hide later layers.
     */
    protected void drawShafts() {
        shaderShaft.use();
        setTexture2D(0, fmShafts.getDiffuseID(), shaderShaft.getDiffuseMap());
        GLES30.glUniform4f(shaderShaft.getShaftColor(),
                180f / 255f, 180f / 255f, 200f / 255f, 0.22f);
        drawShaftVBOTranslatedRotatedScaled(shaderShaft, fmShafts, 0, 0, 0, 0,
                0, 0, 1f, 1f, 1f);
    }

    /**
     * Sky dome is scaled 7× in X and Y and 3.5× in Z around the origin.
     */
    protected void drawSky() {
        shaderDiffuse.use();

        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, 0, 0, 0,
                0, 0f, 0, 7.0f, 7.0f, 3.5f);
    }

    /**
     * Table is shaded with its diffuse texture on unit 0 and its lightmap on unit 1; a diffuse
     * scale of 5.0 is passed to the shader with the draw.
     */
    protected void drawTable() {
        // lightmap tab;e
        shaderLMTable.use();
        setTexture2D(0, fmTable.getDiffuseID(), shaderLMTable.getsTexture());
        setTexture2D(1, fmTable.getLightMapID(), shaderLMTable.getsLM());
        GLES30.glUniform1f(shaderLMTable.getDiffuseScale(), 5.0f);
        drawLMVBOTranslatedRotatedScaled(shaderLMTable, fmTable, 0, 0, 0, 0,
                0, 0, 1f, 1f, 1f);
    }

    /**
     * Draws the dust patches additively (ONE, ONE), so overlapping sprites brighten and draw order
     * does not matter. Brightness follows the flicker phase p: the first half uses 0.5 +
     * 0.5·cos(2πp) and the second half 0.5 + 0.5·sin(2πp). At p = 0 these give 1 and 0.5; at p =
     * 0.25 they give 0.5 and 1.
     */
    protected void drawDust() {
        if (bDrawDust) {
            GLES30.glEnable(GLES30.GL_BLEND);
            GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);

            GLES30.glDepthMask(false);
            float dustKoef2 = (float) Math.cos(timerDustFlicker.getTimer() * Math.PI * 2) * 0.5f + 0.5f;
            float dustKoef1 = (float) Math.sin(timerDustFlicker.getTimer() * Math.PI * 2) * 0.5f + 0.5f;
            // Program must be in use before the uniforms below are set, since glUniform writes to
            // the current program.
            shaderPointSpriteScaledColored.use();
            setTexture2D(0, fmDustPatch.getDiffuseID(),
                    shaderPointSpriteScaledColored.getTex0());
            GLES30.glUniform1f(shaderPointSpriteScaledColored.getuThickness(),
                    dustSpriteSize);
            GLES30.glUniform4f(shaderPointSpriteScaledColored.getColor(),
                    DUST_COLOR.r * dustKoef2, DUST_COLOR.g * dustKoef2,
                    DUST_COLOR.b * dustKoef2, DUST_COLOR.a);
            // One full rotation-timer cycle turns each patch a full 360 degrees; the reverse angle
            // spins the other half the opposite way.
            float dustRotationAngle = 360f * timerDustRotation.getTimer();
            float dustRotationAngleRev = -360f * timerDustRotation.getTimer();
            for (int i = 0; i < dustCoordinates.length; i++) {
                // With 8 patches, indices 0–3 rotate by (a, −a, a) and indices 4–7 by (−a, a, −a).
                if (i < dustCoordinates.length / 2) {
                    drawPointSpritesVBOTranslatedRotatedScaled(shaderPointSpriteScaledColored, fmDustPatch,
                            dustCoordinates[i].x,
                            dustCoordinates[i].y,
                            dustCoordinates[i].z,
                            dustRotationAngle, dustRotationAngleRev, dustRotationAngle, DUST_SCALE, DUST_SCALE, DUST_SCALE);

                } else {
                    drawPointSpritesVBOTranslatedRotatedScaled(shaderPointSpriteScaledColored, fmDustPatch,
                            dustCoordinates[i].x,
                            dustCoordinates[i].y,
                            dustCoordinates[i].z,
                            dustRotationAngleRev, dustRotationAngle, dustRotationAngleRev, DUST_SCALE, DUST_SCALE, DUST_SCALE);

                }
                // The colour switches once the last patch of the first half is drawn. With 8
                // particles, indices 0–3 use the cosine brightness and 4–7 the sine brightness.
                if (i == dustCoordinates.length / 2 - 1)
                    GLES30.glUniform4f(shaderPointSpriteScaledColored.getColor(),
                            DUST_COLOR.r * dustKoef1,
                            DUST_COLOR.g * dustKoef1,
                            DUST_COLOR.b * dustKoef1,
                            DUST_COLOR.a);
            }
            // Restores blending off and depth writes on; drawSceneObjects sets its own state again
            // for the layers that follow.
            GLES30.glDisable(GLES30.GL_BLEND);
            GLES30.glDepthMask(true);
        }
    }

    /**
     * Draws camera-facing smoke quads with a shader that samples the prepass depth, so quads fade
     * where they meet the statue or table instead of being cut off sharply. Depends on the dust
     * option and on ES 3, because the depth texture exists only there.
     */
    protected void drawSmoke() {
        if (!bDrawDust) {
            return;
        }

        if (!isES3()) {
            return;
        }
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);

        GLES30.glDepthMask(false);
        // Cosine and sine of the smoke timer phase form a rotation of the whole smoke ring around
        // the Z axis, applied to each position below.
        float dustKoef2 = (float) Math.cos(timerSmokeRotation.getTimer() * Math.PI * 2);
        float dustKoef1 = (float) Math.sin(timerSmokeRotation.getTimer() * Math.PI * 2);
        shaderSoftDiffuseColored.use();
        // Must follow use() so these uniforms go to the soft smoke program; it also binds the
        // depth texture to unit 2.
        initDepthReadShader(shaderSoftDiffuseColored);
        setTexture2D(0, fmQuad.getDiffuseID(),
                shaderSoftDiffuseColored.getSTexture());
        GLES30.glUniform4f(shaderSoftDiffuseColored.getColor(),
                SMOKE_COLOR.r, SMOKE_COLOR.g,
                SMOKE_COLOR.b, 1f);
        // Each base point is stretched 1.6× in X and Y and has its height compressed to 0.2·z +
        // 20. The first entry becomes (−350.7, −124.4, 13.6) before the ring rotation.
        for (int i = 0; i < m_smokeCoordinates.length; i++) {
            float x = m_smokeCoordinates[i][0] * 1.6f;
            float y = m_smokeCoordinates[i][1] * 1.6f;
            float z = m_smokeCoordinates[i][2] * 0.2f + 20;
            // Every quad gets a base offset of 35 degrees per index, plus a spin of three turns
            // per dust-rotation cycle, positive for even indices and negative for odd ones; at
            // timer 0, index 1 is at 35 degrees.
            float smokeRotationAngle = i * 35 + timerDustRotation.getTimer() * 3 * ((i % 2) == 0 ? 360f : -360f);
            // Standard 2D rotation: x' = x·cos − y·sin, y' = x·sin + y·cos.
            drawDiffuseVBOFacingCamera(shaderSoftDiffuseColored, fmQuad,
                    x * dustKoef2 - y * dustKoef1,
                    x * dustKoef1 + y * dustKoef2, z,
                    2.3f, 2.3f, 2.3f, smokeRotationAngle);
        }
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDepthMask(true);
    }

    /**
     * Blending with (ZERO, SRC_COLOR) multiplies what is on screen by the vignette colour, so the
     * darker 0.4 value dims and white leaves pixels unchanged. Drawn last among the transparent
     * layers so it darkens everything beneath; drawSceneObjects turns blending off afterwards.
     */
    protected void drawVignetteObject() {
        if (bDrawVignette) {
            GLES30.glEnable(GLES30.GL_BLEND);
            GLES30.glBlendFunc(GLES30.GL_ZERO, GLES30.GL_SRC_COLOR); // multiply
            shaderVertexVignette.use();
            GLES30.glUniform4f(shaderVertexVignette.getColor0(), 0.4f, 0.4f, 0.4f, 1f);
            GLES30.glUniform4f(shaderVertexVignette.getColor1(), 1f, 1f, 1f, 1f);
            drawVertexColorVignette(fmVignette);
        }
    }

    /**
     * Draws the vignette mesh in screen space with the orthographic matrix. Each vertex is 36
     * bytes: position at offset 0 and a single float, bound as AO, at offset 32 that selects
     * between the two vignette colours.
     */
    protected void drawVertexColorVignette(FullModel model) {
        bindBuffers(model);
        GLES30.glEnableVertexAttribArray(shaderVertexVignette.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shaderVertexVignette.getRM_AO());
        GLES30.glVertexAttribPointer(shaderVertexVignette.getRm_Vertex(), 3,
                GLES30.GL_FLOAT, false, 36, 0);
        GLES30.glVertexAttribPointer(shaderVertexVignette.getRM_AO(), 1,
                GLES30.GL_FLOAT, false, 36, 32);
        GLES30.glUniformMatrix4fv(shaderVertexVignette.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumIndeces() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Binds a lightmapped model whose layout depends on hasHalfFloats: with half-float UVs each
     * vertex is 12 bytes of position plus two 4-byte UV pairs (stride 20); otherwise it is 12 + 8
     * + 8 (stride 28). The transform comes from calculateMVPMatrix with the given translation,
     * rotation and scale.
     */
    protected void drawLMVBOTranslatedRotatedScaled(LMTableShader shader,
                                                    FullModel model, float eyeX, float eyeY, float eyeZ,
                                                    float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ) {
        // draw VBO items
        bindBuffers(model);

        GLES30.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        // Offsets must match the layout exactly, or the second UV set would read the wrong bytes
        // and the lightmap would be misplaced.
        if (model.hasHalfFloats()) {
            GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                    GLES30.GL_FLOAT, false, 20, 0);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                    GL_HALF_FLOAT_OES, false, 20, 12);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
                    GL_HALF_FLOAT_OES, false, 20, 16);
        } else {
            GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                    GLES30.GL_FLOAT, false, 28, 0);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                    GLES30.GL_FLOAT, false, 28, 12);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
                    GLES30.GL_FLOAT, false, 28, 20);
        }
        // mMVPMatrix is shared state, so it has to be uploaded before any other draw recalculates
        // it.
        calculateMVPMatrix(eyeX, eyeY, eyeZ, rotateX, rotateY, rotateZ, scaleX, scaleY, scaleZ); // /VP
        GLES30.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        // draw
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumIndeces() * 3,
                GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Shaft vertices are 40 bytes: position at 0, UV at 12 and normal at 28. The view matrix is
     * sent separately alongside the MVP, both read from the shared fields.
     */
    protected void drawShaftVBOTranslatedRotatedScaled(
            LightShaftShader shader, FullModel model, float eyeX,
            float eyeY, float eyeZ, float rotateX, float rotateY,
            float rotateZ, float scaleX, float scaleY, float scaleZ) {
        // draw VBO items
        bindBuffers(model);

        GLES30.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES30.glEnableVertexAttribArray(shader.getRm_Normal());
        GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES30.GL_FLOAT, false, 40, 0);
        GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES30.GL_FLOAT, false, 40, 12);
        GLES30.glVertexAttribPointer(shader.getRm_Normal(), 3,
                GLES30.GL_FLOAT, false, 40, 28);

        calculateMVPMatrix(eyeX, eyeY, eyeZ, rotateX, rotateY, rotateZ,
                scaleX, scaleY, scaleZ); // /VP
        GLES30.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);
        GLES30.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        // draw
        GLES30.glDrawElements(GLES30.GL_TRIANGLES,
                model.getNumIndeces() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws a model as GL_POINTS using only the position attribute from a 20-byte vertex; sprite
     * size and colour come from uniforms the caller set before.
     */
    protected void drawPointSpritesVBOTranslatedRotatedScaled(
            PointSpriteShader shader, FullModel model, float eyeX,
            float eyeY, float eyeZ, float rotateX, float rotateY,
            float rotateZ, float scaleX, float scaleY, float scaleZ) {
        // draw VBO items
        bindBuffers(model);

        GLES30.glEnableVertexAttribArray(shader.getaPosition());
        GLES30.glVertexAttribPointer(shader.getaPosition(), 3,
                GLES30.GL_FLOAT, false, 20, 0);
        calculateMVPMatrix(eyeX, eyeY, eyeZ, rotateX, rotateY, rotateZ,
                scaleX, scaleY, scaleZ); // /VP

        GLES30.glUniformMatrix4fv(shader.getuMvp(), 1, false, mMVPMatrix, 0);
        // draw
        GLES30.glDrawElements(GLES30.GL_POINTS, model.getNumIndeces() * 3,
                GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Statue vertices are 40 bytes (ten floats): position at 0, two UV sets at 12 and 20, and
     * normal at 28. The view matrix goes up with the MVP, both taken from the shared fields.
     */
    protected void drawBuddhaVBOTranslatedRotatedScaled(
            SphericalMapLMShader shader, FullModel model, float eyeX,
            float eyeY, float eyeZ, float rotateX, float rotateY,
            float rotateZ, float scaleX, float scaleY, float scaleZ) {
        // draw VBO items
        bindBuffers(model);

        GLES30.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES30.glEnableVertexAttribArray(shader.getRm_Normal());
        GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES30.GL_FLOAT, false, 40, 0);
        GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES30.GL_FLOAT, false, 40, 12);
        GLES30.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
                GLES30.GL_FLOAT, false, 40, 20);
        GLES30.glVertexAttribPointer(shader.getRm_Normal(), 3,
                GLES30.GL_FLOAT, false, 40, 28);
        calculateMVPMatrix(eyeX, eyeY, eyeZ, rotateX, rotateY, rotateZ,
                scaleX, scaleY, scaleZ); // /VP

        GLES30.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);
        GLES30.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        // draw
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumIndeces() * 3,
                GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Plain textured model draw; with half-float UVs the vertex is 12 + 4 = 16 bytes, otherwise 12
     * + 8 = 20.
     */
    protected void drawDiffuseVBOTranslatedRotatedScaled(DiffuseShader shader, FullModel model, float eyeX, float eyeY, float eyeZ, float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ) {
        // draw VBO items
        bindBuffers(model);

        GLES30.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        if (model.hasHalfFloats()) {
            GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                    GLES30.GL_FLOAT, false, 16, 0);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                    GL_HALF_FLOAT_OES, false, 16, 12);
        } else {
            GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                    GLES30.GL_FLOAT, false, 20, 0);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                    GLES30.GL_FLOAT, false, 20, 12);
        }
        calculateMVPMatrix(eyeX, eyeY, eyeZ, rotateX, rotateY, rotateZ, scaleX, scaleY, scaleZ); // /VP
        GLES30.glUniformMatrix4fv(shader.getView_proj_matrix(), 1,
                false, mMVPMatrix, 0);

        // draw
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumIndeces() * 3,
                GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Sets the uniforms shared by depth-reading shaders: the near and far planes used by the
     * colour pass, the reciprocal screen size for converting fragment positions to depth-texture
     * coordinates, and the fade width. Call after use() on that shader; the depth texture goes to
     * unit 2, so nothing else may occupy that unit during the draw.
     */
    protected void initDepthReadShader(IDepthReadShader shader) {
        GLES30.glUniform2f(shader.getCameraRange(), Z_NEAR, Z_FAR);
        GLES30.glUniform2f(shader.getInvViewportSize(), 1f / screenWidth, 1f / screenHeight);
        GLES30.glUniform1f(shader.getTransitionSize(), SMOKE_SOFTNESS);
        setTexture2D(2, textureOffscreenDepthID, shader.getsDepth());
    }

    /**
     * Draws a textured quad that always faces the camera at a world position, spun in screen space
     * by rotation degrees; the vertex layout is fixed at 20 bytes with float UVs.
     */
    protected void drawDiffuseVBOFacingCamera(DiffuseShader shader,
                                              FullModel model, float eyeX, float eyeY, float eyeZ, float scaleX, float scaleY, float scaleZ, float rotation) {
        // draw VBO items
        bindBuffers(model);

        GLES30.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_FLOAT, false, 20, 0);
        GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES30.GL_FLOAT, false, 20, 12);
        calculateMVPMatrixForSprite(eyeX, eyeY, eyeZ, scaleX, scaleY, scaleZ, rotation); // /VP
        GLES30.glUniformMatrix4fv(shader.getView_proj_matrix(), 1,
                false, mMVPMatrix, 0);

        // draw
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumIndeces() * 3,
                GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Builds the sprite MVP as P × (V × T × S) with the rotation part replaced: after the
     * model-view product, resetMatrixRotations removes the view rotation, so the quad keeps its
     * eye-space position but lies flat toward the camera, and then it is turned by the given
     * angle.
     */
    protected void calculateMVPMatrixForSprite(float eyeX, float eyeY,
                                               float eyeZ, float scaleX, float scaleY, float scaleZ, float rotation) {
        // Set up our 'eye'
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, eyeX, eyeY, eyeZ);

        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ); // /M

        // Product ordering matters: translation and scale in mMMatrix come first, then the view,
        // so the position is carried into eye space before the rotation is stripped.
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0); // /MV

        // Because the view rotation is orthonormal, the first column length still equals the X
        // scale, e.g. 2.3 for smoke quads.
        resetMatrixRotations(mMVPMatrix);

        rotateMatrix(mMVPMatrix, 0, rotation, 0f, 0f, 1f); // for billboarding
        // effect

        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0); // /MVP
    }

    /**
     * Works on a column-major 4×4 matrix. It sets the upper 3×3 block to a uniform scale equal to
     * the length of the first column, zeroes the bottom row except m[15] = 1, and leaves the
     * translation in m[12]–m[14]. A non-uniform scale collapses to the X scale, so Y and Z scale
     * are lost.
     */
    protected void resetMatrixRotations(float[] m) { // billboarding effect
        final float specScale = (float) Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
        m[0] = specScale;
        m[4] = 0f;
        m[8] = 0f;
        m[1] = 0f;
        m[5] = specScale;
        m[9] = 0f;
        m[2] = 0f;
        m[6] = 0f;
        m[10] = specScale;
        m[3] = 0f;
        m[7] = 0f;
        m[11] = 0f;
        m[15] = 1f;
    }

    /**
     * Resets the fps counters, builds an initial projection, stores the screen size and recomputes
     * the dust point size from the shorter side: a 1080×1920 screen gives 0.18 × 1080 = 194.4.
     * Each draw pass replaces this projection through setFOV, using the near and far planes
     * defined above.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        clearCache();
        startTimeMillis = getSystemTime();
        framesCount = 0;

        // initialize the projection matrix
        float ratio = (height > 0) ? (float) width / height : 1;
        // Height 0 falls back to a ratio of 1 so the division cannot fail.
        if (width >= height) {
            setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, 20, 11000);
        } else {
            setFOV(mProjMatrix, FOV_PORTRAIT, ratio, 20, 11000);
        }
        // Read by both passes for the viewport and by initDepthReadShader for the inverse viewport
        // size.
        screenWidth = width;
        screenHeight = height;

        // calc sprite size
        dustSpriteSize = DUST_SPRITE_SIZE * Math.min(screenHeight, screenWidth);

        // Resetting the frame time here keeps the first frame after a resize from seeing a large
        // elapsed time that would jump the yaw and impulse decay.
        lastFrameTime = getSystemTime();
        // Offscreen textures must match the new surface size, since the prepass viewport uses the
        // framebuffer size and the smoke shader maps screen pixels directly onto depth texels.
        initOffscreen(width, height);
    }

    /**
     * Rebuilds the projection from the stored screen size; called once per pass.
     */
    protected void setFOV() {
        setFOV(screenWidth, screenHeight);
    }

    protected void setFOV(int screenWidth, int screenHeight) {
        setCameraFOV(FOV_NORMAL, screenWidth, screenHeight);
    }

    /**
     * Scales the landscape or portrait angle by fov and sets the projection with the Z_NEAR and
     * Z_FAR planes, the same values initDepthReadShader gives the smoke shader. With fov 1 on a
     * 1920×1080 landscape surface the angle is 25 and the ratio about 1.78.
     */
    protected void setCameraFOV(float fov, int screenWidth, int screenHeight) {
        float ratio = (this.screenHeight > 0) ? (float) screenWidth / screenHeight
                : 1;
        if (screenWidth >= screenHeight) {
            setFOV(mProjMatrix, FOV_LANDSCAPE * fov, ratio, Z_NEAR, Z_FAR);
        } else {
            setFOV(mProjMatrix, FOV_PORTRAIT * fov, ratio, Z_NEAR, Z_FAR);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Performs a pending cache cleanup once a fresh surface exists.
        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }
    }

    /**
     * Turns a swipe into a rotation impulse of ten times the auto-rotation speed in the swipe's
     * direction; a velocity of 0 counts as positive. onDrawFrame then decays it back to the
     * resting speed, so with speed 1 a swipe starts at 10.
     */
    public void changeSpeed(float velocity) {
        if (bRotationImpulse) {
            if (velocity < 0) {
                rotationImpulse = autoRotationSpeed * -10;
            } else {
                rotationImpulse = autoRotationSpeed * 10;
            }
        }
    }

    /**
     * Also sets the reload flag to the same value; the actual release and reload happen in the
     * next loadGLData.
     */
    public void setResetScene(boolean bResetScene) {
        this.bResetScene = bResetScene;
        bReloadScene = bResetScene;
    }

    /**
     * Value becomes the suffix of the statue model, lightmap and normal-map paths and of the table
     * lightmap path, e.g. "2" → "models/buddha2".
     */
    public void setBuddha(String urlToBuddha) {
        m_buddhaStatue = urlToBuddha;
        setResetScene(true);
    }

    /**
     * Selects the sphere environment map file name; takes effect at the next scene reload.
     */
    public void setBuddhaMaterial(String value) {
        m_buddhaMaterial = value;
        setResetScene(true);
    }

    /**
     * Takes effect within a frame or two, because the resting impulse is re-snapped to ±speed
     * whenever the decay drops it below that value.
     */
    public void setSpeed(float speed) {
        autoRotationSpeed = speed;
    }

    public void setDrawVignette(Boolean value) {
        bDrawVignette = value;
    }

    public void setDrawDust(Boolean value) {
        bDrawDust = value;
    }

    /**
     * Value is used in table texture paths and in getTableSize; e.g. "marble" loads a 256×256 ASTC
     * image on the ASTC branch.
     */
    public void setTableMaterial(String value) {
        m_tableMaterial = value;
        setResetScene(true);
    }

    /**
     * Value is the sky file suffix; "1" also selects the smaller 256×128 ASTC size.
     */
    public void setSkyMaterial(String value) {
        m_skyMaterial = value;
        setResetScene(true);
    }

    /**
     * Read on every positionCamera call, so it applies from the next frame without a reload.
     */
    public void setDistanceToCamera(float value) {
        distanceToCamera = value;
    }

    /**
     * Returns the package versionName, whose last two characters select the texture format branch
     * in loadGLData; if the package lookup fails it returns an empty string.
     */
    protected String getVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = mWallpaper.getContext().getPackageManager().getPackageInfo(mWallpaper.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return pInfo.versionName;
    }

    /**
     * Creates, or recreates at the new size, the offscreen color and depth textures and the
     * framebuffer used by the depth prepass, releasing the previous ones first. Only runs on ES 3.
     * It also rebuilds the vignette quad buffer.
     */
    private void initOffscreen(int width, int height) {
        if (!isES3()) {
            return;
        }
        // Earlier objects are deleted before new ones are created so that repeated resizes do not
        // pile up GL objects.
        if (fboOffscreen != null) {
            GLES30.glDeleteFramebuffers(1, new int[]{fboOffscreen.getFramebufferHandle()}, 0);
        }
        if (textureOffscreenColorID != -1) {
            getGLLoader().unloadTexture(textureOffscreenColorID, "offscreen-color");
        }
        if (textureOffscreenDepthID != -1) {
            getGLLoader().unloadTexture(textureOffscreenDepthID, "offscreen-depth");
        }

        textureOffscreenColorID = getGLLoader().createNPOTTexture("offscreen-color", width, height, false);
        checkGlError("offscreen textures 1");
        // This depth texture is what drawSmoke samples, through initDepthReadShader, to soften
        // smoke edges.
        textureOffscreenDepthID = getGLLoader().createDepthTexture("offscreen-depth", width, height);
        checkGlError("offscreen textures 2");

        fboOffscreen = new FrameBufferObject();
        fboOffscreen.setTextureHandle(textureOffscreenColorID);
        fboOffscreen.setDepthTextureHandle(textureOffscreenDepthID);

        fboOffscreen.setWidth(width);
        fboOffscreen.setHeight(height);
        // Handles and size must be set before createGLData builds the framebuffer from them.
        fboOffscreen.createGLData();
        checkGlError("offscreen FBO");

        // vignette buffers
        float k = 5;
        // Full-screen quad in triangle-strip order at z = −k, with each vertex stored as x, y, z,
        // u, v to match the 20-byte stride that drawVignette uses.
        float vertices[] = new float[]{
                -1, -1, -k, 0, 0,
                1, -1, -k, 1, 0,
                -1, 1, -k, 0, 1,
                1, 1, -k, 1, 1,
        };
        // Four bytes per float; a direct buffer in native byte order is needed because GL reads
        // client-side vertex arrays straight from native memory.
        ByteBuffer triangleVertices = ByteBuffer.allocateDirect(vertices.length * 4);
        triangleVertices.order(ByteOrder.nativeOrder());
        mTriangleVerticesVignette = triangleVertices.asFloatBuffer();
        // Position is reset to 0 after put, so the buffer is read from its start.
        mTriangleVerticesVignette.put(vertices).position(0);
    }
}
