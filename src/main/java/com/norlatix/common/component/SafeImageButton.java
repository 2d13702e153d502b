/*
 * An `ImageButton` subclass with no added behaviour; its three constructors pass their arguments
 * straight to `ImageButton`, so it can be created in code or inflated from XML.
 */
package com.norlatix.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class SafeImageButton extends ImageButton{
    public SafeImageButton(Context context) {
        super(context);
    }

    public SafeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
