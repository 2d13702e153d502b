/*
 * A TextView whose typeface comes from FontUtils.FontType, keyed by the miuiFontStyle attribute,
 * with text direction fixed to left-to-right.
 */
package com.norlatix.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlatix.common.R;

@SuppressLint("AppCompatCustomView")
public class MiuiDigitFontTextView extends TextView {
    public MiuiDigitFontTextView(Context context) {
        // The attribute set is null here, so miuiFontStyle comes only from the theme or falls back
        // to 0.
        this(context, null);
    }

    public MiuiDigitFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arrayKey = context
                .obtainStyledAttributes(attrs, R.styleable.Norlatix_MiuiDigitFont);
        // If the attribute is absent, 0 is passed to FontUtils.FontType.
        int fontStyle = arrayKey.getInteger(R.styleable.Norlatix_MiuiDigitFont_miuiFontStyle, 0);
        // 按样式设置数字字体
        setTypeface(FontUtils.FontType(context, fontStyle));
        // The TypedArray is recycled as soon as the value is read, and it is not used again.
        arrayKey.recycle();

        // 文字始终从左到右显示
        setTextDirection(TEXT_DIRECTION_LTR);
    }
}
