/*
 * Flips an arrow image around its X axis to switch between two drawable levels. Each animator set
 * turns the view edge-on at 90 degrees and swaps the image level at that point. It then jumps to
 * the opposite edge and turns back to flat. expand and collapse each cancel the other set before
 * starting their own. The constructor builds the animators and then sets the arrow drawable.
 */
package com.norlatix.common.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlatix.common.R;

@SuppressLint("AppCompatCustomView")
public class DropDownImageView extends ImageView {

    /**
     * Turns toward +90, shows image level 1 and returns from -90; collapse plays it.
     */
    private AnimatorSet collapseAnimator = null;
    /**
     * Turns toward -90, shows image level 0 and returns from +90; expand plays it.
     */
    private AnimatorSet expandAnimator = null;

    public DropDownImageView(Context context) {
        this(context, null);
    }

    private void initAnimators() {
        expandAnimator = new AnimatorSet();
        expandAnimator.setDuration(150);
        ObjectAnimator collapse1 = ObjectAnimator.ofFloat(this, "rotationX", 0, -90);
        collapse1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator animator = (ObjectAnimator)animation;
                ImageView v = (ImageView)animator.getTarget();
                // At -90 the view is edge-on, so the level change and the jump to +90 are not
                // seen; the second animator then turns from 90 back to 0.
                v.setRotationX(-90);
                v.setImageLevel(0);
                v.setRotationX(90);
            }
        });
        ObjectAnimator collapse2 = ObjectAnimator.ofFloat(this, "rotationX", 90, 0);
        collapse2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator animator = (ObjectAnimator)animation;
                ImageView v = (ImageView)animator.getTarget();
                v.setRotationX(0);
            }
        });
        // before() makes the second half start only after the first ends, so the level swap in the
        // first end listener happens between them.
        expandAnimator.play(collapse1).before(collapse2);
        // Applies 150 ms to each child, so one expand flip takes about 300 ms.
        expandAnimator.setDuration(150);

        collapseAnimator = new AnimatorSet();
        // No duration is set on this set, so its children keep the default animator duration.
        ObjectAnimator expand1 = ObjectAnimator.ofFloat(this, "rotationX", 0, 90);
        expand1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator animator = (ObjectAnimator) animation;
                ImageView v = (ImageView)animator.getTarget();
                v.setRotationX(90);
                v.setImageLevel(1);
                v.setRotationX(-90);
            }
        });
        ObjectAnimator expand2 = ObjectAnimator.ofFloat(this, "rotationX", -90, 0);
        expand2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator animator = (ObjectAnimator)animation;
                ImageView v = (ImageView)animator.getTarget();
                v.setRotationX(0);
            }
        });
        collapseAnimator.play(expand1).before(expand2);
    }

    /**
     * The other set is cancelled first so that the two never drive rotationX at the same time.
     */
    public void expand() {
        collapseAnimator.cancel();
        expandAnimator.start();
    }

    public void collapse() {
        expandAnimator.cancel();
        collapseAnimator.start();
    }

    public DropDownImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimators();

        // Set after initAnimators; the animators touch the drawable only through setImageLevel
        // when they run.
        setImageDrawable(context.getResources().getDrawable(R.drawable.norlatix_dropdown_arrow_light));
    }
}
