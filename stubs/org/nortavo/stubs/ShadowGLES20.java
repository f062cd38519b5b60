package org.nortavo.stubs;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU driver under Robolectric, on top of Robolectric's own GLES20 shadow (which
 * hands out shader, program, texture and framebuffer ids). glGetString answers GL_VERSION and
 * GL_EXTENSIONS with strings a run sets; uniform and attribute lookups answer from the names the
 * program's attached sources declare (-1 for any other name); draw calls are recorded, so a run can
 * see what a frame drew.
 */
@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {
    private static final Pattern DECLARATION =
            Pattern.compile("\\b(uniform|attribute)\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+(\\w+)");

    public static String version = "OpenGL ES 2.0";
    public static String extensions = "";
    /** Element or vertex count of each draw call, in call order. */
    public static final List<Integer> draws = new ArrayList<>();

    private static final Map<Integer, String> sources = new HashMap<>();
    private static final Map<Integer, List<Integer>> attached = new HashMap<>();

    /** Back to ES 2.0 with no extensions, nothing drawn and no sources; for a run's start. */
    public static void reset() {
        version = "OpenGL ES 2.0";
        extensions = "";
        draws.clear();
        sources.clear();
        attached.clear();
    }

    @Implementation
    protected static String glGetString(int name) {
        if (name == GLES20.GL_VERSION) {
            return version;
        }
        return name == GLES20.GL_EXTENSIONS ? extensions : null;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        sources.put(shader, source);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return locationOf(program, "uniform", name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return locationOf(program, "attribute", name);
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        draws.add(count);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(count);
    }

    /** The position of the name among the program's declarations of that kind, or -1. */
    private static int locationOf(int program, String kind, String name) {
        List<String> names = new ArrayList<>();
        for (int shader : attached.getOrDefault(program, new ArrayList<>())) {
            Matcher m = DECLARATION.matcher(sources.getOrDefault(shader, ""));
            while (m.find()) {
                if (m.group(1).equals(kind) && !names.contains(m.group(2))) {
                    names.add(m.group(2));
                }
            }
        }
        return names.indexOf(name);
    }
}
