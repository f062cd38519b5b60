/*
 * Supplies the GLSL for a sphere-mapped material and keeps a handle for each of its two matrices,
 * four attributes and three samplers. fillCode writes both stages, fillUniformsAttributes fetches
 * every declared name, and the getters expose the handles. Callers must set both matrices:
 * view_proj_matrix places the vertices, while view_matrix alone carries the normals into the view
 * space that the sphere lookup uses.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * A sphere-mapped material: the sphere map is looked up by the view-space normal, bent by the
 * normal map over texcoord0, and darkened by the ambient occlusion map over texcoord1.
 */
public class SphericalMapLMShader extends BaseShader {
    private int view_matrix;
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    private int rm_Normal;
    private int normalMap;
    private int sphereMap;
    private int aoMap;

    @Override
    protected void fillCode() {
        // The normal is transformed with w = 0, so the view matrix's translation drops out and
        // only its rotation and any scale apply; the result is left unnormalised here.
        vertexShaderCode =
                "uniform mat4 view_matrix;\n"
                + "uniform mat4 view_proj_matrix;\n"
                + "attribute vec4 rm_Vertex;\n"
                + "attribute vec2 rm_TexCoord0;\n"
                + "attribute vec2 rm_TexCoord1;\n"
                + "attribute vec3 rm_Normal;\n"
                + "varying vec2 vTextureCoord;\n"
                + "varying vec2 vTextureCoordAO;\n"
                + "varying vec3 vNormal;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_Position = view_proj_matrix * rm_Vertex;\n"
                + "  vTextureCoord = rm_TexCoord0;\n"
                + "  vTextureCoordAO = rm_TexCoord1;\n"
                + "  vNormal = (view_matrix * vec4(rm_Normal, 0.0)).xyz;\n"
                + "}";

        // Texel channels in 0..1 minus 0.5 give a bend of -0.5..0.5 per axis, added to the
        // interpolated normal after renormalising it, since interpolation shortens it. The
        // view-space x and y of the result pick the sphere-map texel: a normal facing the eye, (0,
        // 0, 1), reads the centre (0.5, 0.5), and one pointing right, (1, 0, 0), reads (1, 0.5).
        fragmentShaderCode =
                "precision mediump float;\n"
                + "uniform sampler2D normalMap;\n"
                + "uniform sampler2D sphereMap;\n"
                + "uniform sampler2D aoMap;\n"
                + "varying vec2 vTextureCoord;\n"
                + "varying vec2 vTextureCoordAO;\n"
                + "varying vec3 vNormal;\n"
                + "\n"
                + "void main() {\n"
                + "  vec3 bend = texture2D(normalMap, vTextureCoord).xyz - 0.5;\n"
                + "  vec3 normal = normalize(normalize(vNormal) + bend);\n"
                + "  vec2 sphereCoord = normal.xy * 0.5 + 0.5;\n"
                + "  gl_FragColor = texture2D(sphereMap, sphereCoord) * texture2D(aoMap, vTextureCoordAO);\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Names must match the GLSL declarations exactly.
        view_matrix = getUniform("view_matrix");
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        rm_Normal = getAttrib("rm_Normal");
        normalMap = getUniform("normalMap");
        sphereMap = getUniform("sphereMap");
        aoMap = getUniform("aoMap");
    }

    public int getView_matrix() {
        return view_matrix;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_TexCoord1() {
        return rm_TexCoord1;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getNormalMap() {
        return normalMap;
    }

    public int getSphereMap() {
        return sphereMap;
    }

    public int getAoMap() {
        return aoMap;
    }
}
