/*
 * Animates the vertical moves of named views between two scenes. Both capture methods store the
 * view's on-screen Y under one key. createAnimator shifts the view back to its start Y and
 * animates that offset to zero, so the view appears to slide from its old place to its new one.
 */
package com.norlatix.cardlist.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

public class CardListTransition extends Transition {

    private static final String LOCATION_Y_KEY = "locationOnScreenY";

    @Override
    public void captureEndValues(@NonNull TransitionValues transitionValues) {
        // Views without a transition name store nothing, so createAnimator returns null for them
        // and they are not animated.
        if (ViewCompat.getTransitionName(transitionValues.view) != null) {
            int[] location = new int[2];
            transitionValues.view.getLocationOnScreen(location);
            transitionValues.values.put(LOCATION_Y_KEY, location[1]);
        }
    }

    @Override
    public void captureStartValues(@NonNull TransitionValues transitionValues) {
        if (ViewCompat.getTransitionName(transitionValues.view) != null) {
            int[] location = new int[2];
            transitionValues.view.getLocationOnScreen(location);
            transitionValues.values.put(LOCATION_Y_KEY, location[1]);
        }
    }

    @Override
    public Animator createAnimator(@NonNull ViewGroup sceneRoot,
                                   TransitionValues startValues,
                                   TransitionValues endValues) {
        if (startValues == null || endValues == null
                || startValues.values.get(LOCATION_Y_KEY) == null
                || endValues.values.get(LOCATION_Y_KEY) == null) {
            return null;
        }
        final View view = endValues.view;
        int startY = ((Number) startValues.values.get(LOCATION_Y_KEY)).intValue();
        int endY = ((Number) endValues.values.get(LOCATION_Y_KEY)).intValue();
        // Example: start Y 900 and end Y 300 give 600. The view is first drawn 600 pixels lower,
        // then slides up as the offset falls to 0.
        int translationY = startY - endY;
        ViewCompat.setTranslationY(view, translationY);

        ValueAnimator animator = ValueAnimator.ofInt(translationY, 0);
        // Duration and interpolator are copied only when set on this transition; otherwise the
        // animator keeps its own defaults.
        if (getDuration() > 0) {
            animator.setDuration(getDuration());
        }
        if (getInterpolator() != null) {
            animator.setInterpolator(getInterpolator());
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int translation = (int)animation.getAnimatedValue();
                ViewCompat.setTranslationY(view, translation);
            }
        });
        return animator;
    }
}
