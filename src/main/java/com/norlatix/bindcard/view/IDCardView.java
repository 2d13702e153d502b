/*
 * Shows a name and an ID card number in two child text views, which are looked up once inflation
 * of this layout finishes. The setters pass text through unchanged and return the view so calls
 * can be chained, and clearText empties both.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.bindcard.R;

public class IDCardView extends LinearLayout {
    //身份证号加入空格
    private static final int[] SEPARATOR_POSITIONS = new int[]{6, 10, 14};

    protected TextView nameView;
    protected TextView idCardNumberView;

    /**
     * The separator positions are indices in the resulting string, not in the input, and i always
     * equals count. Example: "123456789012345678" gets a space at index 6, then at index 10 (the
     * input's tenth digit moves there), then at 14. The result is "123456 789 012 345678", grouped
     * 6-3-3-rest. Empty or null input is returned as is.
     */
    private String formatIdCardNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        StringBuilder builder = new StringBuilder(number);
        int j = 0;
        for (int i = 0, length = builder.length(), count = 0; i < length; i++, count++) {
            if (j < SEPARATOR_POSITIONS.length && count == SEPARATOR_POSITIONS[j]) {
                builder.insert(i, ' ');
                length++;
                j++;
                i++;
                count++;
            }
        }
        return builder.toString();
    }

    public IDCardView(Context context) {
        this(context, null);
    }

    public IDCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IDCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both fields stay null until inflation finishes, so setName, setIdCardNumber and
        // clearText must not run before this.
        nameView = findViewById(R.id.name);
        idCardNumberView = findViewById(R.id.id_card_number);
    }

    public IDCardView setName(String name) {
        nameView.setText(name);

        return this;
    }

    public IDCardView setIdCardNumber(String idCardNumber) {
        idCardNumberView.setText(idCardNumber);

        return this;
    }

    public void clearText() {
        nameView.setText(null);
        idCardNumberView.setText(null);
    }
}
