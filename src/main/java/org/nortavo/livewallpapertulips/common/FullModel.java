package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A mesh in GL buffers with the textures drawn on it. Its file, assets/&lt;path&gt;.bin, is
 * little-endian: a 12-byte header (int flags, bit 0 set when texture coordinates are half floats;
 * int vertex data size in bytes; int index count), the interleaved vertex data, then the 16-bit
 * indices, three a triangle.
 */
public class FullModel {
    private static final String TAG = "FullModel";
    private static final int HEADER_SIZE = 12;

    private int bufferCoordsID;
    private int bufferIndecesID;
    private int numIndeces;
    private boolean halfFloats;

    private int diffuseID;
    private int alphaID;
    private int lightMapID;
    private int normalMapID;

    /**
     * Gives back existing when there is one, else reads the model for path and uploads it. A file
     * that can't be read is logged and gives a model with nothing to draw.
     */
    public static FullModel loadModel(FullModel existing, Context context, String path) {
        if (existing != null) {
            return existing;
        }
        FullModel model = new FullModel();
        try (InputStream in = context.getAssets().open(path + ".bin")) {
            model.upload(ByteBuffer.wrap(GLLoader.readAll(in)).order(ByteOrder.LITTLE_ENDIAN));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Can't load model " + path + ": " + e);
        }
        return model;
    }

    private void upload(ByteBuffer file) {
        int vertexBytes = file.getInt(4);
        int indexCount = file.getInt(8);
        ByteBuffer vertices = direct(file, HEADER_SIZE, vertexBytes);
        ByteBuffer indices = direct(file, HEADER_SIZE + vertexBytes, indexCount * 2);
        int[] buffers = new int[2];
        GLES20.glGenBuffers(2, buffers, 0);
        bufferCoordsID = buffers[0];
        bufferIndecesID = buffers[1];
        bindBuffers();
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBytes, vertices, GLES20.GL_STATIC_DRAW);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, indices, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        halfFloats = (file.getInt(0) & 1) != 0;
        numIndeces = indexCount / 3;
    }

    private static ByteBuffer direct(ByteBuffer file, int offset, int size) {
        ByteBuffer part = file.duplicate();
        part.position(offset).limit(offset + size);
        ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        buffer.put(part).position(0);
        return buffer;
    }

    public void bindBuffers() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferCoordsID);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferIndecesID);
    }

    /** Deletes the textures drawn on this model. */
    public void unloadTextures() {
        GLES20.glDeleteTextures(4, new int[]{diffuseID, alphaID, lightMapID, normalMapID}, 0);
        diffuseID = alphaID = lightMapID = normalMapID = 0;
    }

    /** Deletes the model's buffers and textures. */
    public void freeGLResources() {
        GLES20.glDeleteBuffers(2, new int[]{bufferCoordsID, bufferIndecesID}, 0);
        unloadTextures();
    }

    /** The number of triangles: every draw passes getNumIndeces() * 3 indices. */
    public int getNumIndeces() {
        return numIndeces;
    }

    public boolean hasHalfFloats() {
        return halfFloats;
    }

    public int getBufferCoordsID() {
        return bufferCoordsID;
    }

    public int getBufferIndecesID() {
        return bufferIndecesID;
    }

    public int getDiffuseID() {
        return diffuseID;
    }

    public void setDiffuseID(int diffuseID) {
        this.diffuseID = diffuseID;
    }

    public int getAlphaID() {
        return alphaID;
    }

    public void setAlphaID(int alphaID) {
        this.alphaID = alphaID;
    }

    public int getLightMapID() {
        return lightMapID;
    }

    public void setLightMapID(int lightMapID) {
        this.lightMapID = lightMapID;
    }

    public int getNormalMapID() {
        return normalMapID;
    }

    public void setNormalMapID(int normalMapID) {
        this.normalMapID = normalMapID;
    }
}
