package com.norlatix.wallet.component.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.math.BigDecimal;

/**
 * An amount field in yuan with at most two decimals ("12.34"); the amount is read and reported in
 * fen (1234). Input that would pass the maximum amount is refused.
 */
public class DenominationEditText extends NorlatixEditText {
    /**
     * No limit until setMaxDenomination is called.
     */
    private long maxDenomination = Long.MAX_VALUE;
    private AmountChangedListener amountChangedListener;

    public interface AmountChangedListener {
        void onAmountChanged(long amount);
    }

    public DenominationEditText(Context context) {
        this(context, null);
    }

    public DenominationEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DenominationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Replaces any filters set before, so the amount rule is the only one.
        setFilters(new InputFilter[]{new AmountFilter()});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (amountChangedListener != null) {
                    // Fires on every text change, including one made by setText.
                    amountChangedListener.onAmountChanged(getDenomination());
                }
            }
        });
    }

    public void setMaxDenomination(long maxDenomination) {
        this.maxDenomination = maxDenomination;
    }

    public void setDenominationEditChangedListener(AmountChangedListener listener) {
        amountChangedListener = listener;
    }

    /**
     * The amount in fen; 0 for an empty field.
     */
    public long getDenomination() {
        return toFen(getText() == null ? "" : getText().toString());
    }

    static long toFen(String text) {
        // "." alone passes the filter while typing and counts as 0; "12." reads as 1200.
        if (text.isEmpty() || ".".equals(text)) {
            return 0;
        }
        // "12.3" gives 1230 and "0.05" gives 5; with at most two decimals nothing is cut off.
        return new BigDecimal(text).movePointRight(2).longValue();
    }

    private class AmountFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // The whole text as it would read after the edit, with dstart..dend replaced by the
            // new input.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            // Refuses "12.345" and leading zeros like "05"; "0" and "0.5" pass.
            if (!result.matches("\\d*(\\.\\d{0,2})?") || (result.length() > 1
                    && result.startsWith("0") && !result.startsWith("0."))) {
                // "" drops the whole edit; null below keeps it as typed.
                return "";
            }
            // Compared in fen: a maximum of 10000 allows "100.00" and refuses "100.01".
            return toFen(result) > maxDenomination ? "" : null;
        }
    }
}
