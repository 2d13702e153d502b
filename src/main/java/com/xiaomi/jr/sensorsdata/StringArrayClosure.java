/*
 * Holds a title, a String array of screen names and a join point as closure state. When the aspect
 * runs it, they are read back in that order and passed to SensorsTracker.invokeInternal.
 */
package com.xiaomi.jr.sensorsdata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StringArrayClosure extends AroundClosure {
    public StringArrayClosure(Object[] parameters) {
        super(parameters);
    }

    @Override
    public Object run(Object[] parameters) {
        Object[] state = this.state;
        String title = (String)state[0];
        String[] screenNames = (String[])state[1];
        JoinPoint jp = (JoinPoint)state[2];
        SensorsTracker.invokeInternal(title, screenNames, jp);
        return null;
    }
}
