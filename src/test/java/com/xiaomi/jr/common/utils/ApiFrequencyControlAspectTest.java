package com.xiaomi.jr.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ApiFrequencyControlAspectTest {

    private static Sensor getDefaultSensor(final SensorManager manager, int type) throws Throwable {
        Factory factory = new Factory("ApiFrequencyControlAspectTest.java", ApiFrequencyControlAspectTest.class);
        JoinPoint.StaticPart part = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDefaultSensor",
                "android.hardware.SensorManager", "int", "type", "", "android.hardware.Sensor"), 1);
        JoinPoint joinPoint = Factory.makeJP(part, null, manager, type);
        AroundClosure call = new AroundClosure(new Object[]{type, joinPoint}) {
            @Override
            public Object run(Object[] state) {
                return manager.getDefaultSensor((Integer) state[0]);
            }
        };
        return (Sensor) ApiFrequencyControlAspect.aspectOf().aroundCallGetDefaultSensor(call.linkClosureAndJoinPoint(0));
    }

    @Test
    public void sensorOfAnotherTypeIsNotAnsweredFromTheCache() throws Throwable {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));

        assertEquals(Sensor.TYPE_ACCELEROMETER, getDefaultSensor(manager, Sensor.TYPE_ACCELEROMETER).getType());
        assertEquals(Sensor.TYPE_GYROSCOPE, getDefaultSensor(manager, Sensor.TYPE_GYROSCOPE).getType());
    }
}
