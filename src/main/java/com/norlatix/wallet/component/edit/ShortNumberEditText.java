package com.norlatix.wallet.component.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * A field for a short run of digits (a pay password, a code): at most numberLength digits, shown
 * or masked, with every change passed to a NumberInputListener.
 */
public class ShortNumberEditText extends SafeEditText {
    private NumberInputListener inputListener;

    public ShortNumberEditText(Context context) {
        this(context, null);
    }

    public ShortNumberEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the keyboard for digits.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) {
                    // Fires on every change, including clearNumbers and setText.
                    inputListener.onNumberChanged(s.toString(), s.length());
                }
            }
        });
    }

    public void setNumberLength(int length) {
        // Replaces every filter on the field; until this is called the class sets no length limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setNumberVisibility(boolean visible) {
        // Visible shows the digits as typed; otherwise each one is masked.
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }

    public String getNumbers() {
        return getText() == null ? "" : getText().toString();
    }

    public void clearNumbers() {
        // Reports "" and 0 to the listener.
        setText("");
    }

    public void setInputListener(NumberInputListener listener) {
        inputListener = listener;
    }
}
