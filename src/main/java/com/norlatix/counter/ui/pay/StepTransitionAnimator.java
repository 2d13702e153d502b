/*
 * Builds step-transition animators that slide fragments sideways by the width of the activity
 * content area minus its side padding. The animator resource supplies timing and the target
 * property; only the float range is replaced here. For example, width 1080 and paddings 40 make
 * enter run from 1040 to 0 and exit from 0 to -1040, with the pop transitions mirrored.
 */
package com.norlatix.counter.ui.pay;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.norlatix.common.base.pub.StepFragment;

public class StepTransitionAnimator extends StepFragment.StepAnimator {

    @Override
    public Animator createAnimator(Fragment fragment, int transitResId) {

        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(fragment.getActivity(),
                    transitResId);

        FrameLayout container = (FrameLayout) fragment.getActivity().findViewById(android.R.id.content);
        int width = container.getWidth();
        int paddings = container.getPaddingLeft() + container.getPaddingRight();
        if (transitResId == getEnterResId()) {
            anim.setFloatValues(width - paddings, 0f);
        } else if (transitResId == getExitResId()) {
            anim.setFloatValues(0f, paddings - width);
        } else if (transitResId == getPopEnterResId()) {
            anim.setFloatValues(paddings - width, 0f);
        } else if (transitResId == getPopExitResId()) {
            anim.setFloatValues(0f, width - paddings);
        }
        return anim;
    }

}
