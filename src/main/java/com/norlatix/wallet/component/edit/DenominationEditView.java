/*
 * An amount input built on EditView. init inflates a layout with a DenominationEditText, a clear
 * button, an underline and a unit label. The edit text is capped at maxDenomination, and its
 * change listener shows the clear button and a magnitude label for positive amounts and hides both
 * otherwise. The clear button empties the text. getEditTextContent reports the parsed amount
 * rather than the raw text.
 */
package com.norlatix.wallet.component.edit;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.FontUtils;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import braneto.view.editview.EditView;

public class DenominationEditView extends EditView {
    private final long maxDenomination = 999999999;
    /**
     * Base of the unit thresholds. Multiplying it by 10, 100 and 1000 selects the larger labels.
     */
    private final long minUnitDenomination = 100000;

    private DenominationEditText denominationEditText;
    private ImageView clearButton;
    private View lineView;

    public DenominationEditView(@NonNull Context context) {
        this(context, null);
    }

    public DenominationEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DenominationEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.norlatix_denominate_edit_view, this);
        denominationEditText = findViewById(R.id.edit);
        clearButton = findViewById(R.id.close);
        lineView = findViewById(R.id.line);
        final TextView unitView = findViewById(R.id.unit);
        // 设置miui正体
        denominationEditText.setTypeface(FontUtils.getTypeface(getContext(), FontUtils.FontType.MITYPE.toInt()));
        // 设置最大额度
        denominationEditText.setMaxDenomination(maxDenomination);
        denominationEditText.setDenominationEditChangedListener(denomination -> {
            // Zero or negative amounts hide both views. A positive amount below 100000 gets an
            // empty label string, which hides only the unit label.
            if (denomination > 0) {
                clearButton.setVisibility(VISIBLE);
                String denominationUnit = getDenominationUnit(denomination);
                if (!TextUtils.isEmpty(denominationUnit)) {
                    unitView.setVisibility(VISIBLE);
                    unitView.setText(denominationUnit);
                } else {
                    unitView.setVisibility(GONE);
                }
            } else {
                clearButton.setVisibility(GONE);
                unitView.setVisibility(GONE);
            }
        });

        clearButton.setOnClickListener(v -> {
            denominationEditText.setText("");

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void requestEditFocus() {
        ComponentRegistry.focusAndShowSoftInput(denominationEditText);
    }

    @Override
    public DenominationEditText getEditText() {
        return denominationEditText;
    }

    @Override
    public String getEditTextContent() {
        // Returns the edit text's numeric amount as a decimal string rather than the typed
        // characters.
        return String.valueOf(denominationEditText.getDenomination());
    }

    public void setHintText(String hint) {
        SpannableString spannableString = new SpannableString(hint);
        // The size span covers the whole hint, so the hint renders at its own dimension whatever
        // the typed text size is. The span is wrapped in a SpannedString before it is set.
        spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.airstar_edit_view_denominate_hint_size)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getEditText().setHint(new SpannedString(spannableString));
    }

    /**
     * The argument is a colour resource id, resolved here before it is set as the underline's
     * background colour.
     */
    public void setLineBackground(@ColorRes int color) {
        lineView.setBackgroundColor(getResources().getColor(color));
    }

    private String getDenominationUnit(long denomination) {
        // The thresholds are checked from largest to smallest, so the first match wins. Example:
        // 2,500,000 is below 100,000,000 and 10,000,000 but at least 1,000,000, so the
        // ten_thousand label is formatted into the symbol-text string.
        if (denomination >= minUnitDenomination * 1000) {
            return getResources().getString(R.string.miui_denominate_symbol_text, getResources().getString(R.string.miui_denominate_million));
        } else if (denomination >= minUnitDenomination * 100) {
            return getResources().getString(R.string.miui_denominate_symbol_text, getResources().getString(R.string.miui_denominate_hundred_thousand));
        } else if (denomination >= minUnitDenomination * 10) {
            return getResources().getString(R.string.miui_denominate_symbol_text, getResources().getString(R.string.miui_denominate_ten_thousand));
        } else if (denomination >= minUnitDenomination) {
            return getResources().getString(R.string.miui_denominate_symbol_text, getResources().getString(R.string.miui_denominate_thousand));
        }
        // Amounts below 100000 get no label.
        return "";
    }
}
