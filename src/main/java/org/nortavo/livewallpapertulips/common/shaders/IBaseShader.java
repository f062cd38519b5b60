package org.nortavo.livewallpapertulips.common.shaders;

/**
 * Базовый интерфейс шейдера, переменные, которые должны быть в любом шейдере.
 *
 */
public interface IBaseShader {
    /**
     * Each getter returns a location found by name in the linked program.
     */
    int getView_proj_matrix();
    int getRm_Vertex();
    int getRm_TexCoord0();
}
