package com.norlatix.wallet.component.edit;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * The SMS captcha field of the risk-control and auto-pay SMS pages: digits only, at most
 * MAX_LENGTH of them; getSmsCaptcha gives the code without spaces.
 */
public class SmsCaptchaEditText extends NorlatixEditText {
    private static final int MAX_LENGTH = 8;

    public SmsCaptchaEditText(Context context) {
        this(context, null);
    }

    public SmsCaptchaEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmsCaptchaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any earlier filters; spaces count toward the 8 characters too.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
    }

    public String getSmsCaptcha() {
        // Only spaces are removed.
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
