package com.norlatix.facelive.task;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.aspectj.lang.JoinPoint;

/**
 * Holds the accelerometer for the face capture screen. The sensor lookup is the call that
 * FaceLiveClosure runs around.
 */
public class DeviceHelper {
    private SensorManager sensorManager;
    private Sensor sensor;

    public DeviceHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // The lookup goes through sensorCallAroundBody, the call FaceLiveClosure wraps, with
            // no join point.
            sensor = sensorCallAroundBody(this, sensorManager, Sensor.TYPE_ACCELEROMETER, null);
        }
    }

    /**
     * Only manager and type are read. Returns null when the device has no sensor of that type.
     */
    public static Sensor sensorCallAroundBody(DeviceHelper helper, SensorManager manager, int type,
            JoinPoint joinPoint) {
        return manager.getDefaultSensor(type);
    }

    public void release() {
        // Only the references are dropped; the helper gives no sensor afterwards.
        sensor = null;
        sensorManager = null;
    }
}
