/*
 * Lays out an amount as a digit text view followed by a unit text view, bottom-aligned in one row.
 * Both read the textSize and textColor attributes given to this view; the digits use the MITYPE
 * font from FontUtils, and the unit uses bold default type and the norlatix_denom_unit string
 * until setUnit or setText replaces it.
 */
package com.norlatix.wallet.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlatix.common.component.FontUtils;
import com.norlatix.wallet.platform.R;

/**
 * 数字与单位分开显示的 View，单位字号为数字字号的 0.4 倍
 */
public class JRDigitalView extends LinearLayout {

    private static final float UNIT_SCALE = 0.4F;
    private TextView digitView;
    private TextView unitView;

    public JRDigitalView(Context context) {
        this(context, null);
    }


    public JRDigitalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);

    }

    public JRDigitalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 is textSize and index 1 is textColor, in the order of this array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        // Without textSize both sizes become 0 px, and without textColor the color is 0, which is
        // fully transparent.
        float rawTextSize = typedArray.getDimension(0, 0);
        int textColor = typedArray.getColor(1, 0);
        initViews(context);
        unitView.setTextColor(textColor);
        digitView.setTextColor(textColor);
        unitView.setText(R.string.norlatix_denom_unit);
        digitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize);
        // Example: a textSize of 50 px gives a 20 px unit.
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize * UNIT_SCALE);
        digitView.setTypeface(FontUtils.getTypeface(context, FontUtils.FontType.MITYPE.toInt()));
        unitView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        digitView = new TextView(context);
        unitView = new TextView(context);
        // One params object is shared by both children; each wraps its content.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        digitView.setLayoutParams(layoutParams);
        unitView.setLayoutParams(layoutParams);
        addView(digitView);
        addView(unitView);
    }

    public void setDigit(String digit) {
        digitView.setText(digit);
    }

    public void setText(String digit, String unit) {
        setDigit(digit);
        setUnit(unit);
    }

    public void setUnit(String unitText) {
        unitView.setText(unitText);
    }
}
