/*
 * Draws a cloud of flickering dust sprites that spin slowly. The constructor builds a rotation
 * timer and a flicker timer from the config speeds, then scatters the particles. Each frame the
 * caller advances both timers with updateTimers and then calls drawParticles, which draws with
 * additive blending and depth writes off. The flicker timer gives two brightness values a quarter
 * cycle apart, one for each half of the particles, and the rotation timer turns the two halves in
 * opposite directions.
 */
package org.nortavo.livewallpapertulips.common.particles;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredShader;

public class Dust extends BaseParticleSystem<DustConfig> {
    private RotatingTimer m_timerDustRotation;
    private RotatingTimer m_timerDustFlicker;

    public Dust(RendererWithExposedMethods renderer, DustConfig config) {
        super(renderer, config);
        m_timerDustRotation = new RotatingTimer(config.dustSpeed);
        m_timerDustFlicker = new RotatingTimer(config.dustFlickerSpeed);
        fillParticles();
    }

    /**
     * drawParticles only reads the timers, so without this call the dust neither spins nor
     * flickers. Both timers advance over the same frame interval.
     */
    public void updateTimers(long currentTime, long previousTime) {
        m_timerDustRotation.iterate(currentTime, previousTime);
        m_timerDustFlicker.iterate(currentTime, previousTime);
    }

    public void drawParticles(PointSpriteScaledColoredShader shader, FullModel fullModelDust) {
        // ONE, ONE blending adds each sprite to what is already drawn, and with depth writes off,
        // overlapping sprites do not hide one another. Both settings are restored at the end.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);
        // Both values range from 0 to 1, a quarter cycle apart: at timer 0, brightness is 1 and
        // brightness2 is 0.5.
        float brightness = 0.5f + 0.5f * (float) Math.cos(m_timerDustFlicker.getTimer() * PI2);
        float brightness2 = 0.5f + 0.5f * (float) Math.sin(m_timerDustFlicker.getTimer() * PI2);

        shader.use();
        m_renderer.setTexture2D(0, fullModelDust.getDiffuseID(), shader.getTex0());
        GLES20.glUniform1f(shader.getuThickness(), particleSpriteSize);

        // Only RGB is dimmed, because under ONE, ONE blending alpha does not change the result.
        GLES20.glUniform4f(shader.getColor(),
                brightness * m_config.color.r,
                brightness * m_config.color.g,
                brightness * m_config.color.b,
                m_config.color.a);
        // A timer value of 0.25 gives 90 degrees for dustRot and -90 for dustRot2. The halves take
        // mirrored sets of these angles, so they spin in opposite senses.
        float dustRot = 360.0f * m_timerDustRotation.getTimer();
        float dustRot2 = -360.0f * m_timerDustRotation.getTimer();
        // With an odd count, integer division puts the extra particle in the second half: 7 gives
        // indices 0 to 2 and 3 to 6. With a single particle the colour switch never happens, so it
        // takes the second-half rotation but keeps the first brightness.
        for (int i = 0; i < particlesCoordinates.length; i++) {
            if (i < particlesCoordinates.length / 2) {
                drawPointSpritesVBOTranslatedRotatedScaled(shader, fullModelDust,
                        particlesCoordinates[i].x, particlesCoordinates[i].y, particlesCoordinates[i].z,
                        dustRot, dustRot2, dustRot,
                        m_config.modelScale, m_config.modelScale, m_config.modelScale);
            } else {
                drawPointSpritesVBOTranslatedRotatedScaled(shader, fullModelDust,
                        particlesCoordinates[i].x, particlesCoordinates[i].y, particlesCoordinates[i].z,
                        dustRot2, dustRot, dustRot2,
                        m_config.modelScale, m_config.modelScale, m_config.modelScale);
            }
            // The colour switches once the last particle of the first half is drawn. With 10
            // particles, indices 0 to 4 use brightness and 5 to 9 use brightness2.
            if (i == particlesCoordinates.length / 2 - 1) {
                GLES20.glUniform4f(shader.getColor(),
                        brightness2 * m_config.color.r,
                        brightness2 * m_config.color.g,
                        brightness2 * m_config.color.b,
                        m_config.color.a);
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
    }
}
