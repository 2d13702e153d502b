/*
 * Abstract RelativeLayout that subclasses complete with theming and a height of their choosing.
 * Both constructors call configureView, which turns force dark off from API 29 and marks the view
 * as not important for accessibility from API 16.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;

abstract public class KeyboardTopBarView extends RelativeLayout {
    public KeyboardTopBarView(Context context) {
        super(context);
        configureView();
    }

    public KeyboardTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView();
    }

    private void configureView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This setting covers only the view itself. Each child keeps its own accessibility
            // importance.
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    abstract public void setTheme(KeyboardTheme theme);
    abstract public int getDesignatedHeight();
}
