/*
 * Builds a list row by reading the Norlatix_ListItem styled attributes, inflating a fixed layout
 * into itself and pushing the values into its title, summary, dot and arrow children. The
 * constructors chain to the three-argument one. That constructor must finish reading attributes
 * before inflating, because applyAttributes writes the cached fields into the child views found
 * after inflation. After construction, the setters update both the cached field and the visible
 * text.
 */
package com.norlatix.balance.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatix.balance.R;

/**
 * List row with title, summary, an optional red dot and an optional right arrow, styled from
 * Norlatix_ListItem attributes.
 */
public class ListItemView extends FrameLayout {

    private TextView titleView;
    private TextView summaryView;
    private ImageView dotView;
    private ImageView arrowView;

    private int titleTextSize;
    private int summaryTextSize;
    private int titleTextColor;
    private int summaryTextColor;
    private boolean showDot;
    private Drawable rightArrow;
    private String title;
    private String summary;

    public ListItemView(Context context) {
        this(context, null);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unset attributes fall back to dimension resources for text sizes and to 0 for colors,
        // which is fully transparent. recycle runs only after every value has been copied into
        // fields.
        TypedArray a = context.obtainStyledAttributes(attrs, com.norlatix.common.R.styleable.Norlatix_ListItem, defStyleAttr, 0);
        titleTextSize = a.getDimensionPixelOffset(com.norlatix.common.R.styleable.Norlatix_ListItem_titleTextSize, getResources().getDimensionPixelOffset(R.dimen.norlatix_text_font_size_list_primary));
        summaryTextSize = a.getDimensionPixelOffset(com.norlatix.common.R.styleable.Norlatix_ListItem_summaryTextSize, getResources().getDimensionPixelOffset(R.dimen.norlatix_text_font_size_list_secondary));
        titleTextColor = a.getColor(com.norlatix.common.R.styleable.Norlatix_ListItem_titleTextColor, 0);
        summaryTextColor = a.getColor(com.norlatix.common.R.styleable.Norlatix_ListItem_summaryTextColor, 0);
        showDot = a.getBoolean(com.norlatix.common.R.styleable.Norlatix_ListItem_dot, false);
        rightArrow = a.getDrawable(com.norlatix.common.R.styleable.Norlatix_ListItem_rightArrow);
        title = a.getString(com.norlatix.common.R.styleable.Norlatix_ListItem_titleText);
        summary = a.getString(com.norlatix.common.R.styleable.Norlatix_ListItem_summaryText);
        a.recycle();


        // Inflation attaches the layout to this FrameLayout, so the lookups below search the row's
        // own subtree.
        inflate(getContext(), R.layout.norlatix_list_view_item, this);
        titleView = findViewById(R.id.title);
        summaryView = findViewById(R.id.summary);
        dotView = findViewById(R.id.dot);
        arrowView = findViewById(R.id.right_arrow);

        applyAttributes();
    }

    private void applyAttributes() {
        titleView.setTextColor(titleTextColor);
        // Sizes were read as pixel offsets, so they are applied in pixels rather than as scaled
        // sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setText(title);
        // The red dot drawable is set only when the dot attribute is true. Otherwise the dot image
        // keeps what the layout defines.
        if (showDot) {
            dotView.setImageDrawable(getResources().getDrawable(R.drawable.norlatix_red_dot));
        }

        summaryView.setTextColor(summaryTextColor);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        summaryView.setText(summary);

        // Without a rightArrow attribute, the arrow view stays as inflated.
        if (rightArrow != null) {
            arrowView.setImageDrawable(rightArrow);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE; the null check skips rows whose layout
     * has no dot view.
     */
    public void setDotVisibility(int visibility) {
        if (dotView != null) {
            dotView.setVisibility(visibility);
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
        summaryView.setText(summary);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }


}
