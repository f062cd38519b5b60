/*
 * Checks SensorsHelper against Robolectric's sensor manager and display. It checks which rotation
 * sensor start registers for and that stop unregisters it. It also checks how a rotation-vector
 * event turns into the rotX, rotY and rotZ angles and the rotation matrix for each display
 * rotation.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.nortavo.GLTest;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class SensorsHelperTest extends GLTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadowed sensor manager lets the test add sensors and ask which listeners are registered
     * for them.
     */
    private final ShadowSensorManager sensors = shadowOf(context.getSystemService(SensorManager.class));

    @Test
    public void registersForTheGameRotationVectorWhenThereIsOneAndUnregistersOnStop() {
        // With only the plain rotation vector present, start registers for it, and stop removes
        // every registration of the helper.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);
        SensorsHelper helper = new SensorsHelper(context);
        helper.start();
        assertTrue(sensors.hasListener(helper, rotation));
        helper.stop();
        assertFalse(sensors.hasListener(helper));

        Sensor game = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        sensors.addSensor(game);
        // Once a game rotation vector exists, the default helper registers for it, while the
        // constructor given true registers for the plain rotation vector.
        helper = new SensorsHelper(context);
        helper.start();
        assertTrue(sensors.hasListener(helper, game));
        helper = new SensorsHelper(context, true);
        helper.start();
        assertTrue(sensors.hasListener(helper, rotation));
    }

    @Test
    public void rotationVectorGivesAnglesRemappedForTheDisplayRotation() {
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        SensorsHelper helper = new SensorsHelper(context);
        // the device tilted 30 degrees about its x axis
        double theta = Math.toRadians(30);
        // The quaternion as x, y, z, w for a 30 degree turn about x: (sin 15, 0, 0, cos 15).
        float[] quaternion = {(float) Math.sin(theta / 2), 0, 0, (float) Math.cos(theta / 2)};
        // Rows: display rotation, then expected rotX, rotY and rotZ; each quarter turn of the
        // display moves the tilt between the x and y angles with a change of sign, and turns z by
        // the display angle.
        double[][] rotationXYZ = {
                {Surface.ROTATION_0, theta, 0, 0},
                {Surface.ROTATION_90, 0, theta, -Math.PI / 2},
                {Surface.ROTATION_180, -theta, 0, Math.PI},
                {Surface.ROTATION_270, 0, -theta, Math.PI / 2},
        };
        for (double[] r : rotationXYZ) {
            // The same helper gets the same event under each rotation and must give different
            // angles, so the display rotation is set before each event.
            shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                    .setRotation((int) r[0]);
            helper.onSensorChanged(SensorEventBuilder.newBuilder(rotation, quaternion).build());
            assertEquals(r[1], helper.getRotX(), 1e-5);
            assertEquals(r[2], helper.getRotY(), 1e-5);
            // the same angle, whichever side of the half turn it is given on
            assertEquals(Math.cos(r[3]), Math.cos(helper.getRotZ()), 1e-5);
            assertEquals(Math.sin(r[3]), Math.sin(helper.getRotZ()), 1e-5);
        }
        // remapped for ROTATION_270, the third row is (sin, 0, cos)
        assertEquals(Math.sin(theta), helper.getRotationMatrix()[8], 1e-5);
        assertEquals(Math.cos(theta), helper.getRotationMatrix()[10], 1e-5);
    }
}
