package com.android.jalvirex.framework.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 圆角按钮：背景色、描边与圆角由 setBgcDrawable 设置
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param bgColor     背景色
     * @param strokeColor 描边颜色
     * @param radius      圆角半径（像素）
     * @param strokeWidth 描边宽度（像素）
     */
    public void setBgcDrawable(int bgColor, int strokeColor, float radius, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        // Replaces any background set earlier, including one from XML attributes.
        setBackground(drawable);
    }
}
