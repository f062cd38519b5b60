/*
 * Reads the version string of the current GL context and extracts the major and minor numbers,
 * with 2.0 as the fallback. Both public getters parse the string again through one shared method.
 * The class also drains the GL error queue and logs each error.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Scanner;

public class OpenGLHelper {
    private enum OpenGLVersionType {
        Minor,Major
    }

    public static int getOpenGLVersionMajor() {
        return getOpenGLVerion(OpenGLVersionType.Major);
    }

    public static int getOpenGLVersionMinor() {
        return getOpenGLVerion(OpenGLVersionType.Minor);
    }

    private static int getOpenGLVerion(OpenGLVersionType openGLVersionType) {
        String glString = GLES20.glGetString(GLES20.GL_VERSION);

        // Fallback major and minor, which stand when glGetString yields null.
        int[] retVal = new int[]{2, 0};
        if (glString != null) {
            Scanner s = new Scanner(glString);

            // Splits on runs of anything but letters, digits, underscore and apostrophe, so
            // "OpenGL ES 3.0 X" gives the tokens OpenGL, ES, 3, 0 and X; 3 is read as major and,
            // in the same pass, 0 as minor.
            s.useDelimiter("[^\\w']+");

            int counter = 0;
            while (s.hasNext()) {
                if (s.hasNextInt()) {
                    if (counter == 0) {
                        retVal[0] = s.nextInt();
                        counter++;
                    }
                    if (counter == 1) {
                        retVal[1] = s.nextInt();
                        counter++;
                    }
                }
                if (s.hasNext())
                    s.next();
            }

            // Any "OpenGL ES 3" text forces the major version to 3, whatever was parsed.
            if (glString.contains("OpenGL ES 3"))
                retVal[0] = 3;
        }

        if (openGLVersionType == OpenGLVersionType.Major)
            return retVal[0];
        else
            return retVal[1];
    }

    /**
     * Logs each pending GL error under tag, naming the operation that preceded it.
     */
    public static void checkGlError(String tag, String op) {
        int error;
        // glGetError returns one recorded flag per call and clears it, so the loop empties every
        // pending error.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(tag, op + ": glError " + error);
        }
    }
}
