/*
 * An AspectJ closure that lets advice reach Utils.scalePathBody, unboxing the width and height
 * from state and passing the file path and JoinPoint through in the order Utils builds them.
 */
package com.xiaomi.jr.feature.photo.utils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ScalePathClosure extends AroundClosure {
    public ScalePathClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Utils.scalePathBody(Conversions.intValue(state[0]), Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
    }
}
