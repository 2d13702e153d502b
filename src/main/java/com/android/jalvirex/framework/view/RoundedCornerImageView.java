/*
 * Shows an ImageView over a rounded-rectangle GradientDrawable, so an image without rounded
 * corners still gets a rounded backing colour. The drawable is sized to the whole view on each
 * draw. Every padding is raised to at least the corner radius, which keeps the image inside the
 * rounded area. setCornerRadius takes dp and stores pixels, and the colour and alpha setters pass
 * straight to the drawable.
 */
package com.android.jalvirex.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.jalvirex.framework.util.ScreenUtil;

/**
 * 带圆角的ImageView，如果图片没有设置圆角，此类提供圆角底色
 */
public class RoundedCornerImageView extends ImageView {

    private GradientDrawable mRoundedCornerBG = new GradientDrawable();
    /**
     * Corner radius in pixels. At 0 the paddings are left unchanged and the normal background is
     * kept.
     */
    private int mCornerRadius = 0;

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingBottom = getPaddingBottom();
        int paddingRight = getPaddingRight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // Each side is raised to the radius. With radius 12px, a left padding of 4 becomes 12,
        // while 20 stays 20.
        paddingBottom = paddingBottom < mCornerRadius ? mCornerRadius : paddingBottom;
        paddingLeft = paddingLeft < mCornerRadius ? mCornerRadius : paddingLeft;
        paddingRight = paddingRight < mCornerRadius ? mCornerRadius : paddingRight;
        paddingTop = paddingTop < mCornerRadius ? mCornerRadius : paddingTop;

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Clears any regular background so only the rounded drawable shows behind the image.
        if (mCornerRadius > 0) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // Bounds cover the full view, ignoring padding, so the colour fills the corners while the
        // image stays inset.
        mRoundedCornerBG.setBounds(0, 0, getWidth(), getHeight());
        mRoundedCornerBG.draw(canvas);
        super.onDraw(canvas);
    }

    /**
     * 设置圆角半径
     * @param cornerRadius dp值
     */
    public void setCornerRadius(int cornerRadius) {
        // Converted from dp to pixels, and the int cast drops any fraction.
        cornerRadius = (int)ScreenUtil.dpToPx(getContext(), cornerRadius);
        mCornerRadius = cornerRadius;
        mRoundedCornerBG.setCornerRadius(cornerRadius);
    }

    /**
     * 设置圆角底色透明度
     */
    public void setRoundedCornerBgAlpha(int alpha) {
        mRoundedCornerBG.setAlpha(alpha);
    }

    /**
     * 设置圆角底色
     */
    public void setRoundedCornerBgColor(int color) {
        mRoundedCornerBG.setColor(color);
    }
}
