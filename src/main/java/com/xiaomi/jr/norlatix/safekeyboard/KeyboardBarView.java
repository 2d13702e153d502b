/*
 * A bar view that inflates a layout holding a title TextView. It sets the title from the
 * keyboardBarTitle attribute of the SafeKeyboard styleable. When that attribute is absent the
 * layout's own text is left in place, and setTitle can change the title later.
 */
package com.xiaomi.jr.norlatix.safekeyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyboardBarView extends LinearLayout {
    private TextView titleView;

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public KeyboardBarView(Context context) {
        this(context, null);
    }

    public KeyboardBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.jr_norlatix_safe_keyboard_view_keyboard_bar, this, true);
        titleView = findViewById(R.id.title_textview);

        // Reads the shared keyboard styleable, not the per-key one, so only the bar attributes
        // listed there apply.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Jr_Norlatix_SafeKeyboard);
        String title = a.getString(R.styleable.Jr_Norlatix_SafeKeyboard_keyboardBarTitle);
        a.recycle();
        if (title != null) {
            setTitle(title);
        }
    }
}
