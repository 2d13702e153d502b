/*
 * Adds custom drawable states to a Button from its place among the visible children of a parent
 * LinearLayout, so selectors can draw grouped segments. It scans the visible siblings to decide
 * whether the button is first, last or the only one. Vertical layouts merge the V states.
 * Horizontal layouts merge the H states, with first and last swapped for right-to-left direction.
 * Without a parent, or with a parent that is not a LinearLayout, only the default states are
 * returned.
 */
package com.norlatix.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norlatix.common.R;

@SuppressLint("AppCompatCustomView")
public class GroupButton extends Button {
    /**
     * Each array holds one attribute and is merged into the state array built by the superclass.
     */
    private static final int[] stateFirstV = { R.attr.state_first_v };
    private static final int[] stateMiddleV = { R.attr.state_middle_v };
    private static final int[] stateLastV = { R.attr.state_last_v };
    private static final int[] stateFirstH = { R.attr.state_first_h };
    private static final int[] stateMiddleH = { R.attr.state_middle_h };
    private static final int[] stateLastH = { R.attr.state_last_h };
    private static final int[] stateSingleH = { R.attr.state_single_h };

    public GroupButton(Context context) {
        super(context);
    }

    public GroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return super.onCreateDrawableState(extraSpace);
        }

        if (!(parent instanceof LinearLayout)) {
            return super.onCreateDrawableState(extraSpace);
        }

        int orientation = ((LinearLayout) parent).getOrientation();
        // The index counts all children, but only visible siblings before or after it clear first
        // or last. So a hidden neighbour leaves this button first or last.
        int index = parent.indexOfChild(this);
        boolean first = true;
        boolean last = true;
        int count = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
                if (i < index) {
                    first = false;
                }
                if (i > index) {
                    last = false;
                }
            }
        }
        // For example, with three visible children and this button at index 0, first stays true
        // and last becomes false, so the button is not single.
        boolean single = (count == 1);
        boolean rtl = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        if (orientation == LinearLayout.VERTICAL) {
            // The two extra slots leave room for the two states merged below, since
            // mergeDrawableStates fills slots that were reserved.
            int[] states = super.onCreateDrawableState(extraSpace + 2);
            mergeDrawableStates(states, stateSingleH);
            // A lone vertical button gets no V position state.
            if (!single) {
                if (first) {
                    mergeDrawableStates(states, stateFirstV);
                } else if (last) {
                    mergeDrawableStates(states, stateLastV);
                } else {
                    mergeDrawableStates(states, stateMiddleV);
                }
            }
            return states;
        } else {
            // One extra slot is enough because exactly one of the branches below merges a state.
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (single) {
                mergeDrawableStates(states, stateSingleH);
            } else if (first) {
                // In right-to-left layouts the child at the lowest index is drawn rightmost, so it
                // gets the last state.
                mergeDrawableStates(states, rtl ? stateLastH : stateFirstH);
            } else if (last) {
                mergeDrawableStates(states, rtl ? stateFirstH : stateLastH);
            } else {
                mergeDrawableStates(states, stateMiddleH);
            }
            return states;
        }
    }
}
