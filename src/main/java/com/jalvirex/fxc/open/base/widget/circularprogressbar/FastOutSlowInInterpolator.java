package com.jalvirex.fxc.open.base.widget.circularprogressbar;

/**
 * The material "fast out, slow in" curve of the loading spinner's sweep.
 */
public class FastOutSlowInInterpolator implements android.view.animation.Interpolator {
    /**
     * This delegates to the AndroidX curve. Input and output both run from 0 to 1.
     */
    private final android.view.animation.Interpolator curve =
            new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
