/*
 * Compiles and links a GL program from vertex and fragment sources that a subclass writes, and
 * logs compile and link errors. The constructor runs fillCode, builds the program, then runs
 * fillUniformsAttributes. So it needs a current GL context, and both hooks run before the subclass
 * constructor body and its field initializers.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A GL program built from the sources a subclass writes in fillCode(). The subclass looks up its
 * uniforms and attributes in fillUniformsAttributes(), which runs once the program is linked.
 */
public abstract class BaseShader {
    private static final String TAG = "BaseShader";

    protected String vertexShaderCode;
    protected String fragmentShaderCode;
    protected int programID;

    public BaseShader() {
        // This is called from the superclass constructor, so a subclass field initializer would
        // overwrite what fillCode sets; fields set here must have no initializer.
        fillCode();
        programID = createProgram(vertexShaderCode, fragmentShaderCode);
        fillUniformsAttributes();
    }

    protected abstract void fillCode();

    protected void fillUniformsAttributes() {
    }

    public int getUniform(String name) {
        // Returns -1 when the program has no active uniform of that name; getAttrib does the same
        // for attributes.
        return GLES20.glGetUniformLocation(programID, name);
    }

    public int getAttrib(String name) {
        return GLES20.glGetAttribLocation(programID, name);
    }

    public void use() {
        GLES20.glUseProgram(programID);
    }

    public void checkGlError(String op) {
        OpenGLHelper.checkGlError(TAG, op);
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile is logged and the shader id is still returned, so the link below fails
        // and logs as well.
        if (compiled[0] == 0) {
            Log.e(TAG, getClass().getSimpleName() + " could not compile shader " + type + ": "
                    + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, getClass().getSimpleName() + " could not link program: "
                    + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }
}
