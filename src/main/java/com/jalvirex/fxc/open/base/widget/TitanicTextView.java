package com.jalvirex.fxc.open.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tip text of the loading overlay; Titanic animates its fill level.
 */
public class TitanicTextView extends TextView {
    /**
     * The text starts full, that is fully opaque.
     */
    private float level = 1f;

    public TitanicTextView(Context context) {
        super(context);
    }

    public TitanicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fill level from 0 (empty) to 1 (full), shown as the text's opacity. */
    public void setLevel(float level) {
        this.level = level;
        // Opacity runs from 0.3 to 1: level 0 gives 0.3, level 0.5 gives 0.65 and level 1 gives 1.
        // The text never disappears.
        setAlpha(0.3f + 0.7f * level);
    }

    public float getLevel() {
        return level;
    }
}
