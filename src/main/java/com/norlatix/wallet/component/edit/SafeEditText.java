/*
 * EditText set up for input through an in-app safe keyboard. When the useSafeKeyboard attribute is
 * true, which is the default, the field registers with ComponentRegistry, suppresses the system
 * soft input on focus and tags its input extras with an extended input type. Key events with a
 * non-zero source are then refused. With accessibility enabled, a click replays a down/up touch to
 * the stored touch listener, and a font style attribute can replace the typeface.
 */
package com.norlatix.wallet.component.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norlatix.common.R;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.FontUtils;
import com.norlatix.common.data.AccessibilityUtils;

@SuppressLint("AppCompatCustomView")
public class SafeEditText extends NorlatixEditText {
    private boolean useSafeKeyboard;
    private View.OnTouchListener touchListener;

    public SafeEditText(Context context) {
        this(context, null, 0);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Norlatix_SafeEditText);
        // This defaults to true, so a field without the attribute gets the safe keyboard setup;
        // the extended input type here defaults to 0.
        useSafeKeyboard = typedArray.getBoolean(R.styleable.Norlatix_SafeEditText_useSafeKeyboard, true);
        int extendedInputType = typedArray.getInt(R.styleable.Norlatix_SafeEditText_extendedInputType, 0);
        typedArray.recycle();

        TypedArray miuiTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Norlatix_MiuiDigitFont);
        // The value is -1 when miuiFontStyle is absent, and setFontStyle treats that as keeping
        // the current typeface.
        setFontStyle(miuiTypedArray.getInteger(R.styleable.Norlatix_MiuiDigitFont_miuiFontStyle, -1));
        miuiTypedArray.recycle();

        if (useSafeKeyboard) {
            setupSafeKeyboard(extendedInputType);
        }
    }

    public void setupSafeKeyboard(int extendedInputType) {
        // This method is public, but calling it does not change useSafeKeyboard. On a field built
        // with the flag false, key events therefore still pass through.
        ComponentRegistry.register(this);

        setFocusableInTouchMode(true);
        setTextIsSelectable(true);
        setExtendedInputType(extendedInputType);

        // ensure we could hide input method
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This keeps the system keyboard from opening when the field takes focus; it is
            // applied on API 21 and up.
            setShowSoftInputOnFocus(false);
        }
    }

    public void setExtendedInputType(int type) {
        // getInputExtras(true) creates the extras Bundle if it is missing; the null check only
        // covers the case where none can be created.
        Bundle bundle = getInputExtras(true);
        if (bundle == null) {
            return;
        }
        bundle.putInt("com.norlatix.input_extra.extended_input_type", type);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // check this event is from safe keyboard or not
        if (useSafeKeyboard && event.getSource() != 0) {
            // Returning false reports the key as unhandled, so a key event from any non-zero
            // source leaves the text unchanged; only source-0 events reach EditText.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Up events follow the same source rule as onKeyDown.
        if (useSafeKeyboard && event.getSource() != 0) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean performClick() {
        // with accessibility enabled, pass a simulated down/up touch to the touch listener
        if (null != touchListener
                && AccessibilityUtils.isAccessibilityEnabled(getContext())) {
            // Both events use time 0 and coordinates (0, 0).
            touchListener.onTouch(this, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            touchListener.onTouch(this, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }

        // The normal click handling still runs after the replayed touch.
        return super.performClick();
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        super.setOnTouchListener(touchListener);
        // View offers no public getter for its touch listener, so it is kept here for performClick
        // to use.
        this.touchListener = touchListener;
    }

    public void setFontStyle(int fontStyle) {
        // Negative values, including the -1 default, leave the typeface unchanged.
        if (fontStyle >= 0) {
            setTypeface(FontUtils.getTypeface(getContext(), fontStyle));
        }
    }
}
