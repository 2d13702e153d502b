/*
 * An AspectJ closure that stores a Photo, its HybridRequest and a JoinPoint as state, and when run
 * passes them to Photo.capturePhoto_aroundBody0 and returns its result.
 */
package com.xiaomi.jr.feature.photo;

import com.xiaomi.jr.hybrid.HybridRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CapturePhotoClosure extends AroundClosure {
    public CapturePhotoClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Photo.capturePhoto_aroundBody0((Photo) state[0], (HybridRequest) state[1], (JoinPoint) state[2]);
    }
}
