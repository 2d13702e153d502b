/*
 * A RecyclerView that reports zero strength for its top fading edge, so only the bottom edge can
 * fade when vertical fading edges are enabled. Its constructors only pass through to RecyclerView.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FadingBottomRecyclerView extends RecyclerView {

    public FadingBottomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public FadingBottomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingBottomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 去掉顶部的fading
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        // Zero strength means the top edge draws no fade; the bottom edge keeps RecyclerView's own
        // strength.
        return 0f;
    }
}
