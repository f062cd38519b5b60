package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads textures from the wallpaper's assets and keeps a table of name to texture id, so a second
 * load of a name gives the same id until it is unloaded or the table is cleared. A file that is
 * missing or can't be read is logged and gives 0.
 * <p>
 * The boolean arguments: clamp keeps the edges clamped instead of repeating; linear filters
 * smoothly instead of taking the nearest texel (and nearest the other way round); mipmaps builds
 * and samples a mipmap chain.
 */
public class GLLoader {
    private static final String TAG = "GLLoader";
    private static final int GL_ETC1_RGB8_OES = 0x8D64;
    private static final int HEADER_SIZE = 16; // PKM and ASTC headers alike
    private static final int PVR_HEADER_SIZE = 52;
    private static final int PVR_VERSION = 0x03525650;
    private static final int ASTC_MAGIC = 0x5CA1AB13;

    private interface Upload {
        void run() throws IOException;
    }

    private final Context context;
    private final Map<String, Integer> textures = new HashMap<>();

    public GLLoader(Context context) {
        this.context = context;
    }

    public int loadETC1Texture(String path) {
        return loadETC1Texture(path, false);
    }

    public int loadETC1Texture(String path, boolean clamp) {
        return loadETC2Texture(path, GL_ETC1_RGB8_OES, clamp, true);
    }

    public int loadETC2Texture(String path, int format) {
        return loadETC2Texture(path, format, false, true);
    }

    /** ETC1 and ETC2 both come in PKM files: a 16-byte header, then the compressed image. */
    public int loadETC2Texture(String path, int format, boolean clamp, boolean linear) {
        return texture(path, clamp, linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST, () -> {
            byte[] file = read(path);
            int[] size = readPkmSize(file);
            compressedImage(format, size[0], size[1], file, HEADER_SIZE);
        });
    }

    public int loadASTCTexture(String path, int format, int width, int height) {
        return loadASTCTexture(path, format, width, height, false, true);
    }

    public int loadASTCTexture(String path, int format, int width, int height, boolean clamp, boolean linear) {
        return texture(path, clamp, linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST, () -> {
            byte[] file = read(path);
            if (file.length < HEADER_SIZE || littleEndian(file).getInt(0) != ASTC_MAGIC) {
                throw new IOException("not an ASTC file");
            }
            compressedImage(format, width, height, file, HEADER_SIZE);
        });
    }

    /** A PVR (version 3) file: its header gives the size and the length of the metadata after it. */
    public int loadPVRTCTexture(String path, int format, boolean clamp) {
        return texture(path, clamp, GLES20.GL_LINEAR, () -> {
            byte[] file = read(path);
            ByteBuffer header = littleEndian(file);
            if (file.length < PVR_HEADER_SIZE || header.getInt(0) != PVR_VERSION) {
                throw new IOException("not a PVR file");
            }
            compressedImage(format, header.getInt(28), header.getInt(24), file,
                    PVR_HEADER_SIZE + header.getInt(48));
        });
    }

    public int loadTextureNonPremultiplied(String path, boolean clamp) {
        return loadTextureNonPremultiplied(path, clamp, false, false);
    }

    public int loadTextureNonPremultiplied(String path, boolean clamp, boolean mipmaps, boolean nearest) {
        int filter = nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
        return texture(path, clamp, filter, () -> {
            byte[] file = read(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPremultiplied = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length, options);
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            if (mipmaps) {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                        nearest ? GLES20.GL_NEAREST_MIPMAP_NEAREST : GLES20.GL_LINEAR_MIPMAP_LINEAR);
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            }
        });
    }

    /** An empty RGBA render target of any size, with clamped edges. */
    public int createNPOTTexture(String name, int width, int height, boolean nearest) {
        return texture(name, true, nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR, () ->
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null));
    }

    /** An empty ES3 depth texture to render depth into and sample later. */
    public int createDepthTexture(String name, int width, int height) {
        return texture(name, true, GLES20.GL_NEAREST, () ->
                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_DEPTH_COMPONENT24, width, height, 0,
                        GLES30.GL_DEPTH_COMPONENT, GLES30.GL_UNSIGNED_INT, null));
    }

    /** Deletes the texture and drops it from the table, whichever name it was loaded under. */
    public void unloadTexture(int id, String name) {
        GLES20.glDeleteTextures(1, new int[]{id}, 0);
        textures.values().remove(id);
    }

    /** Forgets the table without deleting textures; the next load of a name makes a new one. */
    public void clearCache() {
        textures.clear();
    }

    /** Width and height of the original image, from a PKM header. */
    static int[] readPkmSize(byte[] file) throws IOException {
        if (file.length < HEADER_SIZE || !new String(file, 0, 4, "US-ASCII").equals("PKM ")) {
            throw new IOException("not a PKM file");
        }
        ByteBuffer header = ByteBuffer.wrap(file).order(ByteOrder.BIG_ENDIAN);
        return new int[]{header.getShort(12) & 0xFFFF, header.getShort(14) & 0xFFFF};
    }

    private int texture(String name, boolean clamp, int filter, Upload upload) {
        Integer cached = textures.get(name);
        if (cached != null) {
            return cached;
        }
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        try {
            upload.run();
        } catch (IOException e) {
            Log.e(TAG, "Can't load texture " + name + ": " + e);
            GLES20.glDeleteTextures(1, id, 0);
            return 0;
        }
        textures.put(name, id[0]);
        return id[0];
    }

    private static void compressedImage(int format, int width, int height, byte[] file, int offset) {
        int size = file.length - offset;
        ByteBuffer data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        data.put(file, offset, size).position(0);
        GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, size, data);
    }

    private static ByteBuffer littleEndian(byte[] file) {
        return ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
    }

    private byte[] read(String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
