/*
 * ScrollView whose fading-edge strengths can be fixed through XML attributes. The constructor
 * reads four optional dimensions. Each edge-strength override returns its fixed value when that
 * direction's fading edge is enabled and the value was set. Otherwise it defers to ScrollView's
 * own strength.
 */
package com.miui.supportlite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.miui.supportlite.R;

public class FadingScrollView extends ScrollView
{
    float fadingLeftLength;

    float fadingRightLength;

    float fadingTopLength;

    float fadingBottomLength;

    public FadingScrollView(Context context)
    {
        this(context, null);
    }

    public FadingScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public FadingScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FadingScrollView);
        // -1 marks an edge as unset. getDimension converts to pixels, so 1dp on a 2x density
        // screen is stored, and later returned as the strength, as 2.0.
        fadingLeftLength = ta.getDimension(R.styleable.FadingScrollView_fadingLeftLength, -1.0F);
        fadingRightLength = ta.getDimension(R.styleable.FadingScrollView_fadingRightLength, -1.0F);
        fadingTopLength = ta.getDimension(R.styleable.FadingScrollView_fadingTopLength, -1.0F);
        fadingBottomLength = ta.getDimension(R.styleable.FadingScrollView_fadingBottomLength, -1.0F);
        // Returns the TypedArray for reuse; it must not be read after this.
        ta.recycle();
    }

    @Override
    protected float getBottomFadingEdgeStrength()
    {
        float ret;
        // A length of exactly 0 counts as set and yields strength 0 on that edge. Only a negative
        // value, such as the -1 default, falls back to the superclass.
        if (isVerticalFadingEdgeEnabled() && fadingBottomLength >= 0.0F)
            ret = fadingBottomLength;
        else
            ret = super.getBottomFadingEdgeStrength();
        return ret;
    }

    @Override
    protected float getLeftFadingEdgeStrength()
    {
        float ret;
        // Left and right edges depend on isHorizontalFadingEdgeEnabled, not the vertical flag.
        if (isHorizontalFadingEdgeEnabled() && fadingLeftLength >= 0.0F)
            ret = fadingLeftLength;
        else
            ret = super.getLeftFadingEdgeStrength();
        return ret;
    }

    @Override
    protected float getRightFadingEdgeStrength()
    {
        float ret;
        if (isHorizontalFadingEdgeEnabled() && fadingRightLength >= 0.0F)
            ret = fadingRightLength;
        else
            ret = super.getRightFadingEdgeStrength();
        return ret;
    }

    @Override
    protected float getTopFadingEdgeStrength()
    {
        float ret;
        if (isVerticalFadingEdgeEnabled() && fadingTopLength >= 0.0F)
            ret = fadingTopLength;
        else
            ret = super.getTopFadingEdgeStrength();
        return ret;
    }
}
