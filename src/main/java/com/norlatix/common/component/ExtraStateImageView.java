/*
 * An ImageView that adds caller-supplied state attributes to its drawable state so that state-list
 * drawables can react to them. addExtraState appends one state and setExtraState replaces the
 * list. Each then calls refreshDrawableState, which leads to onCreateDrawableState merging the
 * stored states into the built-in ones.
 */
package com.norlatix.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Arrays;

@SuppressLint("AppCompatCustomView")
public class ExtraStateImageView extends ImageView {
    private int[] extraStates;

    public ExtraStateImageView(Context context) {
        this(context, null, 0);
    }

    public ExtraStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtraStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addExtraState(int state) {
        // Zero is skipped because zeros fill the unused slots of a drawable state array;
        // duplicates are not checked and are appended again.
        if (state == 0) {
            return;
        }

        if (extraStates == null) {
            extraStates = new int[1];
        } else {
            int[] enlargedStates = new int[extraStates.length + 1];
            System.arraycopy(extraStates, 0, enlargedStates, 0, extraStates.length);
            extraStates = enlargedStates;
        }
        extraStates[extraStates.length - 1] = state;

        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (extraStates == null || extraStates.length <= 0) {
            return super.onCreateDrawableState(extraSpace);
        }

        // Requests room for the extra states on top of what the caller asked for, then
        // mergeDrawableStates fills them in.
        int[] drawableStates = super.onCreateDrawableState(extraSpace + extraStates.length);
        mergeDrawableStates(drawableStates, extraStates);
        return drawableStates;
    }

    public void setExtraState(int[] extraStates) {
        int extraStateCount = findExtraStateCount(extraStates);
        if (extraStateCount != 0) {
            // Trailing zeros are trimmed: {5, 7, 0, 0} stores {5, 7}. An empty array or one with
            // only zeros leaves the old states and skips the refresh.
            this.extraStates = Arrays.copyOf(extraStates, extraStateCount);
            refreshDrawableState();
        }
    }

    private int findExtraStateCount(int[] states) {
        int count;
        // Walks back from the end past zeros; the index of the last nonzero entry plus one is the
        // count, or 0 if there is none.
        for (count = states.length - 1; count >= 0 && states[count] == 0; count--) {
        }
        return count + 1;
    }
}
