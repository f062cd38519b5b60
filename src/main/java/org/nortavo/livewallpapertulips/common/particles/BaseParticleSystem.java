/*
 * Stores randomly scattered particle positions and draws one point-sprite model at each position
 * through the shared renderer's MVP matrix. A subclass passes in its config, calls fillParticles
 * to scatter positions inside the config's scene box, and calls updateScreenSize so the sprite
 * size has a value. Per particle, drawPointSpritesVBOTranslatedRotatedScaled binds the model
 * buffers, points the position attribute at them, uploads that particle's matrix and issues the
 * draw. The coordinate array stays null until fillParticles runs.
 */
package org.nortavo.livewallpapertulips.common.particles;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteShader;

public class BaseParticleSystem<Config extends ParticlesConfig> {
    protected RendererWithExposedMethods m_renderer;
    protected Config m_config;
    /**
     * Its length equals particlesCount as it was when fillParticles last ran.
     */
    protected Point3D[] particlesCoordinates;
    /**
     * Stays 0 until updateScreenSize is called, so a subclass that reads it earlier gets a zero
     * size.
     */
    protected float particleSpriteSize = 0;
    /**
     * One full turn in radians, so a timer change of 1 is one whole sin or cos cycle.
     */
    protected static final double PI2 = Math.PI * 2.0;

    public BaseParticleSystem(RendererWithExposedMethods renderer, Config config) {
        m_renderer = renderer;
        m_config = config;
    }

    /**
     * Each axis is offset plus (0.5 - random) times scene size, so offsetX 0 and sceneSize.x 10
     * give x in (-5, 5]. A new array replaces the old one on every call, and a count of 0 gives an
     * empty array.
     */
    protected void fillParticles() {
        particlesCoordinates = new Point3D[m_config.particlesCount];
        for (int i = 0; i < m_config.particlesCount; i++) {
            particlesCoordinates[i] = new Point3D(m_config.offsetX + (float) ((0.5 - Math.random()) * m_config.sceneSize.x),
                    m_config.offsetY + (float) ((0.5 - Math.random()) * m_config.sceneSize.y),
                    m_config.offsetZ + (float) ((0.5 - Math.random()) * m_config.sceneSize.z));
        }
    }

    /**
     * The size is a fraction of the screen dimension: spriteSize 0.02 on a 1080 screen gives 21.6.
     */
    public void updateScreenSize(int screenSize) {
        particleSpriteSize = screenSize * m_config.spriteSize;
    }

    protected void bindBuffers(FullModel fullModel) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, fullModel.getBufferCoordsID());
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, fullModel.getBufferIndecesID());
    }

    /**
     * The caller must already have made the shader current, because this method only sets the
     * attribute and the matrix. Vertices use a 20-byte stride with position at offset 0, so only
     * the first 3 of each 5 floats are read.
     */
    protected void drawPointSpritesVBOTranslatedRotatedScaled(PointSpriteShader shader, FullModel fullModel,
                                                              float translateX, float translateY, float translateZ,
                                                              float rotateX, float rotateY, float rotateZ,
                                                              float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fullModel);
        GLES20.glEnableVertexAttribArray(shader.getaPosition());
        GLES20.glVertexAttribPointer(shader.getaPosition(), 3, GLES20.GL_FLOAT, false, 20, 0);
        m_renderer.calculateMVPMatrix(translateX, translateY, translateZ, rotateX, rotateY, rotateZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getuMvp(), 1, false, m_renderer.getMVPMatrix(), 0);
        // Draws getNumIndeces() times 3 unsigned-short indices from offset 0 of the bound element
        // buffer, one point sprite per index.
        GLES20.glDrawElements(GLES20.GL_POINTS, fullModel.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        m_renderer.checkGlError("Dust glDrawElements");
    }
}
