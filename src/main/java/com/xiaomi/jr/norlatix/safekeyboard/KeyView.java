/*
 * A compound key view that inflates a layout with one label TextView and one ImageView and shows
 * only one of them at a time. The constructor reads the label, icon, icon tint, label color
 * (default black) and label size (default 60 px) from XML attributes. It applies the label first
 * and the icon second, so when both are set the icon wins, because setIcon hides the label.
 * Callers can later call setLabel or setIcon to switch what the key shows.
 */
package com.xiaomi.jr.norlatix.safekeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyView extends LinearLayout {
    private TextView labelView;
    private ImageView iconView;

    public void setLabel(String label, int size, int color) {
        // A null or empty label skips the replacement and is passed as is to setText. Otherwise
        // "<br>", "<br/>" and "<br />" each become a newline, so "A<br>B" shows on two lines.
        if (!TextUtils.isEmpty(label)) {
            label = label.replace("<br>", "\n").replace("<br/>", "\n").replace("<br />", "\n");
        }

        iconView.setVisibility(GONE);
        labelView.setVisibility(VISIBLE);
        labelView.setText(label);
        labelView.setTextColor(color);
        // Size is in raw pixels, which matches the getDimensionPixelSize value the constructor
        // passes.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setIcon(Drawable icon, ColorStateList iconTint) {
        labelView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        // Image tint lists exist only from API 21. Below that, or when the tint is null, the view
        // keeps whatever tint it already had.
        if (iconTint != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconView.setImageTintList(iconTint);
        }
        iconView.setImageDrawable(icon);
    }

    public KeyView(Context context) {
        this(context,null);
    }

    public KeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child views exist only after this inflate into this view, so the two lookups below
        // must follow it.
        LayoutInflater.from(context).inflate(R.layout.jr_norlatix_safe_keyboard_view_key, this, true);
        labelView = findViewById(R.id.label_textview);
        iconView = findViewById(R.id.icon_imageview);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Jr_Norlatix_SafeKeyboard_Key);
        String label = a.getString(R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyLabel);
        Drawable iconDrawable = a.getDrawable(R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyIcon);
        ColorStateList iconTint = a.getColorStateList(R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyIconTint);
        int labelColor = a.getColor(R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyLabelColor,
                Color.BLACK);
        int labelSize = a.getDimensionPixelSize(R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyLabelSize, 60);
        // The TypedArray must not be read after recycle, so every attribute is copied out first.
        a.recycle();
        if (label != null) {
            setLabel(label, labelSize, labelColor);
        }
        // This runs after the label, so a key that declares both shows the icon and hides the
        // label.
        if (iconDrawable != null) {
            setIcon(iconDrawable, iconTint);
        }
    }
}
