/*
 * Turns the device rotation-vector sensor into a rotation matrix and three Euler angles that
 * follow the current screen rotation. The constructor picks the sensor through init; start
 * registers this object as listener and stop unregisters it. Each event rewrites the shared matrix
 * and the angle fields. The getters therefore return the latest reading, or zeros before any event
 * arrives.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class SensorsHelper implements SensorEventListener
{
    /**
     * Null when the device has neither rotation-vector type, since getDefaultSensor returns null
     * for an absent sensor.
     */
    private Sensor mRotationVectorSensor;
    private final float[] mTempMatrix = new float[16];
    /**
     * Reused 4x4 row-major output. getRotationMatrix hands out this same array, and the next event
     * overwrites it.
     */
    private final float[] mRotationMatrix = new float[16];
    private float rotX, rotY, rotZ;
    /**
     * When true, init skips the game rotation vector and takes the plain one.
     */
    private boolean bForceUsualGyro=false;
    private Display display;
    private SensorManager mSensorManager;

    private Context mContext;

    public SensorsHelper(Context context)
    {
        this(context,false);
    }

    public SensorsHelper(Context context, boolean forceUsualGyro)
    {
        bForceUsualGyro=forceUsualGyro;
        mContext=context;
        // The display is captured once, and its rotation is read again on every event.
        display = (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        init();
    }

    public void init()
    {
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);

        // The game rotation vector, available from API 18, ignores the magnetometer; the plain
        // rotation vector is used when the device lacks it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !bForceUsualGyro)
        {
            mRotationVectorSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            if (mRotationVectorSensor == null)
                mRotationVectorSensor = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        else
            mRotationVectorSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public float[] getRotationMatrix() {
        return mRotationMatrix;
    }

    public void start()
    {
        // enable our sensor, ask for 15 ms updates.
        mSensorManager.registerListener(this, mRotationVectorSensor, 15000);
    }

    public void stop()
    {
        // turn our sensor off
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // we received a sensor event. it is a good practice to check
        // that we received the proper event

        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
                || event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR)
        {
            // Remaps so the matrix follows the screen: at ROTATION_90, screen x takes device y and
            // screen y takes device minus x. Unknown values keep the identity mapping.
            int mAxisX = SensorManager.AXIS_X;
            int mAxisY = SensorManager.AXIS_Y;
            switch (display.getOrientation()) {
                case Surface.ROTATION_0:
                default:
                    break;
                case Surface.ROTATION_90:
                    mAxisX = SensorManager.AXIS_Y;
                    mAxisY = SensorManager.AXIS_MINUS_X;
                    break;
                case Surface.ROTATION_180:
                    mAxisX = SensorManager.AXIS_MINUS_X;
                    mAxisY = SensorManager.AXIS_MINUS_Y;
                    break;
                case Surface.ROTATION_270:
                    mAxisX = SensorManager.AXIS_MINUS_Y;
                    mAxisY = SensorManager.AXIS_X;
                    break;
            }

            // calculate the rotation matrix
            SensorManager.getRotationMatrixFromVector(
                    mTempMatrix, event.values);

            // remap
            SensorManager.remapCoordinateSystem(mTempMatrix, mAxisX, mAxisY,
                    mRotationMatrix);

            // Euler angles in radians: rotX comes from elements 9 and 10, rotY is the asin of
            // minus element 8, and rotZ comes from elements 4 and 0. An identity matrix yields 0,
            // 0, 0.
            rotX = (float)Math.atan2(mRotationMatrix[9], mRotationMatrix[10]);
            rotY = (float)Math.asin(-mRotationMatrix[8]);
            rotZ = (float)Math.atan2(mRotationMatrix[4], mRotationMatrix[0]);
        }
    }

    public float getRotX()
    {
        return rotX;
    }

    public float getRotY()
    {
        return rotY;
    }

    public float getRotZ()
    {
        return rotZ;
    }
}
