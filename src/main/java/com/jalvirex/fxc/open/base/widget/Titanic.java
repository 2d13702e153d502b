package com.jalvirex.fxc.open.base.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Runs the rising-and-falling fill animation of a TitanicTextView until cancelled.
 */
public class Titanic {
    private ObjectAnimator animator;

    public void start(TitanicTextView textView) {
        // A second start replaces the running animation instead of running two at once.
        cancel();
        if (textView == null) {
            return;
        }
        // "level" is reached through TitanicTextView.setLevel and getLevel, so renaming them stops
        // the animation.
        animator = ObjectAnimator.ofFloat(textView, "level", 0f, 1f);
        animator.setDuration(1500);
        // Each run takes 1.5 s up and then 1.5 s back down, repeating until cancel().
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
