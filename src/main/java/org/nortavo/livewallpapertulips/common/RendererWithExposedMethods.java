/*
 * Declares what a renderer exposes to other drawing code: unbinding buffers, invalidating depth,
 * binding a 2D texture to a sampler, checking for GL errors, and building and reading back model,
 * MVP, orthographic and view matrices.
 */
package org.nortavo.livewallpapertulips.common;

public interface RendererWithExposedMethods {
    public void unbindBuffers();
    public void invalidateDepthDefault();
    public void invalidateDepthAttachment();
    public void setTexture2D(int samplerPos, int textureID, int texturePos);
    public void checkGlError(String error);
    public void calculateMVPMatrix(float offX, float offY, float offZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ);
    public float[] getModelMatrix();
    public float[] getMVPMatrix();
    public float[] getOrthoMatrix();
    public float[] getViewMatrix();
}
