/*
 * Builds an offscreen framebuffer around textures made elsewhere. Callers set the colour texture,
 * the width and height, and optionally a depth texture, then call createGLData. That call attaches
 * them, checks completeness and unbinds; drawing later binds getFramebufferHandle.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.util.Log;

/**
 * An offscreen target: a colour texture, and a depth texture when one is given, else a depth
 * renderbuffer of the same size.
 */
public class FrameBufferObject {
    private int framebufferHandle;
    private int textureHandle;
    private int depthTextureHandle;
    private int width;
    private int height;

    public void createGLData() {
        int[] handles = new int[1];
        GLES20.glGenFramebuffers(1, handles, 0);
        framebufferHandle = handles[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureHandle, 0);
        // A depth handle of 0 means none was set, since GL never hands out 0 as a texture name. A
        // 16-bit depth renderbuffer of width by height is made instead, so width and height must
        // match the colour texture.
        if (depthTextureHandle != 0) {
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_TEXTURE_2D, depthTextureHandle, 0);
        } else {
            GLES20.glGenRenderbuffers(1, handles, 0);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, handles[0]);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, handles[0]);
        }
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Completeness is checked while the attachments are still bound, and a failure is logged
        // with its GL status code.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("FrameBufferObject", "Framebuffer incomplete: " + status);
        }
        // Binding 0 puts drawing back on the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getFramebufferHandle() {
        return framebufferHandle;
    }

    public int getTextureHandle() {
        return textureHandle;
    }

    public void setTextureHandle(int textureHandle) {
        this.textureHandle = textureHandle;
    }

    public void setDepthTextureHandle(int depthTextureHandle) {
        this.depthTextureHandle = depthTextureHandle;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
