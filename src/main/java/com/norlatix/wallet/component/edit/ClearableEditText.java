/*
 * An EditText that uses its right compound drawable as a clear button. A text watcher shows the
 * button only while the text is non-empty and accessibility is off. While the button is hidden,
 * state_empty is added to the drawable state so a state-list drawable can change its look. Touches
 * on the icon area are consumed and turned into a clear on a DOWN then UP pair, which empties the
 * text and notifies the OnClearListener.
 */
package com.norlatix.wallet.component.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norlatix.common.data.AccessibilityUtils;

/**
 * 带清空按钮的输入框
 */
public class ClearableEditText extends SafeEditText {
    private static final int[] EMPTY_STATE = new int[] {android.R.attr.state_empty};

    private Drawable clearDrawable = null;

    private boolean clearPressed = false;
    private boolean clearVisible = false;
    private OnClearListener clearListener;

    public ClearableEditText(Context context) {
        this(context, null, 0);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Drawable[] drawables = getCompoundDrawables();
        // Only a right drawable is accepted; any other combination throws. The touch hit test
        // measures the icon from clearDrawable.
        if (drawables[0] == null && drawables[1] == null && drawables[2] != null && drawables[3] == null) {
            clearDrawable = drawables[2];
        } else {
            throw new IllegalStateException("ClearableEditText need only drawableRight");
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing through the icon sets empty text, which reaches this watcher and hides
                // the icon again.
                setClearVisible(s.length() != 0 && !AccessibilityUtils.isAccessibilityEnabled(getContext()));
            }
        });

        setClearVisible(false);
    }

    private void handleClearTouch(MotionEvent event) {
        // A clear needs DOWN then UP on the icon. UP resets clearPressed, so each clear needs its
        // own DOWN on the icon.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && clearVisible) {
                    clearPressed = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isEnabled() && clearPressed) {
                    clearText();
                }
                clearPressed = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                if (clearPressed) {
                    clearPressed = false;
                }
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the icon is visible, touches on its area never reach the EditText, so they do not
        // move the cursor. All other touches go through normally.
        if (clearVisible && isTouchOnClearIcon(event)) {
            handleClearTouch(event);
        } else {
            return super.dispatchTouchEvent(event);
        }

        return true;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (clearVisible) {
            return super.onCreateDrawableState(extraSpace);
        }

        // One extra slot is reserved for the merged state_empty, which mergeDrawableStates writes
        // into the first unused slot.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        EditText.mergeDrawableStates(drawableState, EMPTY_STATE);
        return drawableState;
    }

    public void setClearListener(OnClearListener l) {
        clearListener = l;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left == null && top == null && right != null && bottom == null) {
            clearDrawable = right;
        } else {
            throw new IllegalStateException("ClearableEditText need only drawableRight");
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }

    protected boolean isTouchOnClearIcon(MotionEvent event) {
        double x = event.getX();
        // Any x right of the icon's left edge counts as a hit, over the full height. Example:
        // width 600, right padding 20 and an icon 48 wide give a hit for any x above 532.
        return x > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth());
    }

    private void clearText() {
        setText("");

        if (clearListener != null) {
            clearListener.onClear();
        }
    }

    /**
     * setClearVisible通知到onCreateDrawableState
     */
    private void setClearVisible(boolean visible) {
        // Refreshing only on a real change avoids rebuilding the drawable state on every
        // keystroke.
        if (clearVisible != visible) {
            clearVisible = visible;
            refreshDrawableState();
        }
    }

    public interface OnClearListener {
        void onClear();
    }
}
