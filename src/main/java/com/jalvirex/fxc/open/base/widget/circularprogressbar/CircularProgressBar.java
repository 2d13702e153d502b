package com.jalvirex.fxc.open.base.widget.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate progress bar that shows a CircularProgressDrawable (set by the screen).
 */
public class CircularProgressBar extends ProgressBar {
    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indeterminate mode must be on, or the indeterminate drawable is neither shown nor
        // animated.
        setIndeterminate(true);
        // The default Builder gives a one-colour arc with round caps and a 4 dp stroke.
        setIndeterminateDrawable(new CircularProgressDrawable.Builder(context).build());
    }
}
