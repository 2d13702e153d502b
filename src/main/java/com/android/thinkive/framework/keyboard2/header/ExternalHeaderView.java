/*
 * Frame layout holding one TextView, 45 dp tall across the full width, with 15 dp left padding and
 * its text centred vertically. Every constructor ends up in the three-argument one.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.jalvirex.framework.util.ScreenUtil;

public class ExternalHeaderView extends FrameLayout {
    public ExternalHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public ExternalHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExternalHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextView textView = new TextView(context);
        // The height is converted from 45 dp to pixels for the current screen density, as is the
        // 15 dp padding below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(context, 45));
        textView.setPadding((int) ScreenUtil.dpToPx(context, 15), 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(textView);
    }
}
