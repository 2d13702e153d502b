/*
 * Eases to 1 with an overshoot: f(t) = (t-1)^2((s+1)(t-1)+s)+1. This gives 0 at t=0, 1 at t=1 and
 * about 1.088 at t=0.5 with the fallback tension, and a tension of 0 selects that fallback.
 */
package com.norlatix.bankcard.component;

import android.view.animation.Interpolator;

public class ScaleInterpolator implements Interpolator {
    private final float tension;

    private static final float DEFAULT_TENSION = 1.70158f;

    public ScaleInterpolator() {
        tension = 0.0f;
    }

    public ScaleInterpolator(float pTension) {
        tension = pTension;
    }

    @Override
    public float getInterpolation(float input) {

        float s = (tension == 0.0f) ? DEFAULT_TENSION : tension;
        input--;
        return (input * input * ((s + 1.0f) * input + s) + 1.0f);
    }
}
