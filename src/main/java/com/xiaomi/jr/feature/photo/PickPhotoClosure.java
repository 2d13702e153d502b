/*
 * An AspectJ closure that stores a Photo, its HybridRequest and a JoinPoint as state, and when run
 * passes them to Photo.pickPhoto_aroundBody2 and returns its result.
 */
package com.xiaomi.jr.feature.photo;

import com.xiaomi.jr.hybrid.HybridRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PickPhotoClosure extends AroundClosure {
    public PickPhotoClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Photo.pickPhoto_aroundBody2((Photo) state[0], (HybridRequest) state[1], (JoinPoint) state[2]);
    }
}
