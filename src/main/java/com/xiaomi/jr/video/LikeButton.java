/*
 * Image view that shows a liked or unliked icon and can switch between them with a two-stage scale
 * animation. setLiked swaps the icon at once. setLikedWithAnimation stores the new state and
 * starts the shrink; when the shrink ends, its listener swaps the icon and starts the grow. Clicks
 * are disabled from the start of the shrink until the grow ends. Each constructor builds both
 * animations once, and later calls reuse them.
 */
package com.xiaomi.jr.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Used to display liked state
 */
public class LikeButton extends AppCompatImageView {
    /**
     * Durations are in milliseconds: scaleInDuration times the shrink and scaleOutDuration times
     * the grow.
     */
    private static int scaleInDuration = 200;
    private static int scaleOutDuration = 400;

    /**
     * The shrink listener reads this when the shrink ends, so the icon shows the value from the
     * latest call rather than the value at animation start.
     */
    private boolean liked;
    private Animation shrinkAnimation;
    private Animation growAnimation;

    public LikeButton(Context context) {
        super(context);
        initAnimations();
    }

    public LikeButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public LikeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    /**
     * Update liked with icon
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        setImageResource(liked ? R.drawable.liked : R.drawable.unlike);
    }

    /**
     * Update liked with an animation
     */
    public void setLikedWithAnimation(boolean liked) {
        this.liked = liked;
        // Clicking is re-enabled only in the grow listener's onAnimationEnd, so taps during the
        // 600 ms of both animations (200 + 400) are ignored.
        this.setClickable(false);
        startAnimation(shrinkAnimation);
    }

    private void initAnimations() {
        // liked is still false during construction, so a new button always starts with the unlike
        // icon.
        setImageResource(liked ? R.drawable.liked : R.drawable.unlike);

        // shrink animation
        shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The shrink scales both axes from 1 to 0 around the view centre (pivot 0.5 relative to
        // self). Fill-after keeps the view at zero size until the grow takes over.
        shrinkAnimation.setDuration(scaleInDuration);
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is swapped while the view is at zero size, so the change itself is not
                // visible.
                setImageResource(liked ? R.drawable.liked : R.drawable.unlike);
                startAnimation(growAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // grow animation is play after shrink
        growAnimation = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The grow scales from 0 to 1.2 around the centre. It has no fill-after, so when it ends
        // the view returns to its normal 1.0 scale.
        growAnimation.setDuration(scaleOutDuration);
        growAnimation.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
        growAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LikeButton.this.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(shrinkAnimation);
        set.addAnimation(growAnimation);
    }
}
