/*
 * AspectJ around-closure that runs WebVerifyHelper's verify body with its captured state. It
 * ignores the run arguments and returns null.
 */
package com.xiaomi.jr.verification.web;

import androidx.fragment.app.Fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure that runs the original verify body
 */
public class StartVerifyTask extends AroundClosure {
    public StartVerifyTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold the helper at index 0, the fragment at 1 and the join point at 2,
        // matching these casts.
        WebVerifyHelper.startVerifyAroundBody((WebVerifyHelper) state[0], (Fragment) state[1], (JoinPoint) state[2]);
        return null;
    }
}
