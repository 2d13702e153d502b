/*
 * Shows the back of a card: the trailing card digits and the CVV2 text. Both child views are bound
 * in onFinishInflate, so the setters and reset work only after inflation; the setters return this
 * for chaining.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.bindcard.R;

public class CardBackView extends LinearLayout {

    /**
     * 卡号后几位
     */
    protected TextView tailNumberView;

    /**
     * cvv2
     */
    protected TextView cvv2View;

    public CardBackView(Context context) {
        this(context, null);
    }

    public CardBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardBackView setTailNumber(String tailNumber) {
        tailNumberView.setText(tailNumber);
        return this;
    }

    public void reset() {
        tailNumberView.setText(null);
        cvv2View.setText(R.string.norlatix_bind_card_cvv2_default);
    }

    /**
     * 设置CVV2
     * @param cvv2 卡片背面标识cvv2
     */
    public CardBackView setCvv2(String cvv2) {
        // Empty or null shows the default string, one to three characters are shown as given, and
        // four or more leave the current text unchanged.
        if (TextUtils.isEmpty(cvv2)) {
            cvv2View.setText(R.string.norlatix_bind_card_cvv2_default);
        } else if (cvv2.length() < 4) {
            cvv2View.setText(cvv2);
        }
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tailNumberView = findViewById(R.id.tail_number);
        cvv2View = findViewById(R.id.cvv2);
    }

}
