/*
 * Animates the vertical move of views that have a transition name: the captures record each one's
 * on-screen Y before and after the scene change, and the animator offsets the view by the
 * difference with translationY, then slides it back to 0.
 */
package com.norlatix.bankcard.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public class LocationYTransition extends Transition {
    private static final String LOCATION_Y_KEY = "locationOnScreenY";

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        // Start and end capture are the same; the framework calls them on either side of the scene
        // change.
        if (ViewCompat.getTransitionName(transitionValues.view) != null) {
            int[] location = new int[2];
            transitionValues.view.getLocationOnScreen(location);
            transitionValues.values.put(LOCATION_Y_KEY, location[1]);
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        if (ViewCompat.getTransitionName(transitionValues.view) != null) {
            int[] location = new int[2];
            transitionValues.view.getLocationOnScreen(location);
            transitionValues.values.put(LOCATION_Y_KEY, location[1]);
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // Without both values there is nothing to animate, and null tells the framework to skip
        // the view.
        if (startValues == null || endValues == null
                || startValues.values.get(LOCATION_Y_KEY)==null
                || endValues.values.get(LOCATION_Y_KEY)==null) {
            return null;
        }

        // place the view at its start position, then slide it back to its end position
        final View view = endValues.view;
        // A view on screen at Y 400 before and 250 after gets a translation of 400 - 250 = 150, so
        // it first appears where it was and then animates from 150 to 0.
        int textViewTranslationY = ((Number) startValues.values.get(LOCATION_Y_KEY)).intValue()
                - ((Number) endValues.values.get(LOCATION_Y_KEY)).intValue();
        ViewCompat.setTranslationY(view, (float) textViewTranslationY);
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{textViewTranslationY, 0});
        // Duration and interpolator apply only when set on this transition; otherwise the animator
        // keeps its own defaults.
        if (this.getDuration() > 0L) {
            animator.setDuration(this.getDuration());
        }

        if (this.getInterpolator() != null) {
            animator.setInterpolator(this.getInterpolator());
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewCompat.setTranslationY(view, (float) value);
            }
        });
        return animator;
    }
}
