/* Stand-in for the skin library of the securities framework (com.jalvirex.skin, not served by Maven
 * Central): remembers a view's background resource and sets it again when the skin or theme changes. */
package com.jalvirex.skin.widget.helper;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.jalvirex.skin.content.res.SkinCompatResources;

public class SkinCompatBackgroundHelper {
    private final View view;
    private int backgroundResId;

    public SkinCompatBackgroundHelper(View view) {
        this.view = view;
        SkinCompatResources.init(view.getContext());
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background}, defStyleAttr, 0);
        backgroundResId = a.getResourceId(0, 0);
        a.recycle();
    }

    public void onSetBackgroundResource(int resId) {
        backgroundResId = resId;
    }

    public void setSkinning(View target, Resources.Theme theme) {
        if (backgroundResId != 0) {
            target.setBackground(target.getResources().getDrawable(backgroundResId, theme));
        }
    }

    public void applySkin() {
        if (backgroundResId != 0) {
            view.setBackground(SkinCompatResources.getInstance().getDrawable(backgroundResId));
        }
    }
}
