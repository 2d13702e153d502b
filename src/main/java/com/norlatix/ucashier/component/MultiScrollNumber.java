package com.norlatix.ucashier.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The cashier's amount: a new number rolls in from the old one. In SCOREBOARD mode every digit
 * counts up from 0 to its value together; in NORMAL mode the text simply changes.
 */
public class MultiScrollNumber extends AppCompatTextView {
    public enum ScrollAnimationMode {
        NORMAL, SCOREBOARD
    }

    private static final long DURATION_MS = 600L;
    private ScrollAnimationMode mode = ScrollAnimationMode.NORMAL;
    private ValueAnimator animator;

    public MultiScrollNumber(Context context) {
        this(context, null);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next setNumberWithAnimation call.
     */
    public void setScollAnimationMode(ScrollAnimationMode mode) {
        this.mode = mode;
    }

    public void setNumColor(int color) {
        setTextColor(color);
    }

    public void setNumberWithAnimation(final String number) {
        if (animator != null) {
            // Stops a running roll, or its updates would overwrite the new text.
            animator.cancel();
        }
        // NORMAL mode and null text skip the animation.
        if (mode != ScrollAnimationMode.SCOREBOARD || number == null) {
            setText(number);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> setText(frame(number, animation.getAnimatedFraction())));
        animator.start();
    }

    /**
     * The number at this point of the roll: each digit d shows round(d * fraction), other
     * characters (the decimal point) stay.
     */
    static String frame(String number, float fraction) {
        StringBuilder out = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // "12.34" at fraction 0.5 gives "11.22", because 0.5 rounds up. Fraction 1 gives the
            // number itself, so each digit stays between 0 and 9.
            out.append(Character.isDigit(c) ? (char) ('0' + Math.round((c - '0') * fraction)) : c);
        }
        return out.toString();
    }
}
