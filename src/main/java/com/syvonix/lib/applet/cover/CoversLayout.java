/*
 * A FrameLayout that shows itself when a child implementing ICover is added and hides itself as
 * GONE once a removal leaves it with no children. A hierarchy-change listener installed in the
 * constructor drives both checks, so visibility follows adds and removes without callers setting
 * it.
 */
package com.syvonix.lib.applet.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoversLayout
extends FrameLayout {
    private final void checkVisibilityOnContentViewAddChild(View child) {
        // Non-cover children never make the layout visible, though removing any child can hide it.
        if (!(child instanceof ICover)) return;
        this.setVisibility(View.VISIBLE);
    }

    private final void checkVisibilityOnContentViewRemoveChild() {
        if (this.getChildCount() >= 1) return;
        this.setVisibility(View.GONE);
    }

    public CoversLayout(@NotNull Context context) {
        this(context, null, 0);
    }

    public CoversLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @JvmOverloads
    public CoversLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup keeps a single hierarchy listener, so setting another later replaces this
        // one and stops the visibility updates.
        this.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

            @Override
            public void onChildViewAdded(@Nullable View parent, @Nullable View child) {
                CoversLayout.this.checkVisibilityOnContentViewAddChild(child);
            }

            @Override
            public void onChildViewRemoved(@Nullable View parent, @Nullable View child) {
                CoversLayout.this.checkVisibilityOnContentViewRemoveChild();
            }
        });
    }

    // Applies the default values for the arguments flagged in mask.
    public /* synthetic */ CoversLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 clears attrs and bit 4 sets defStyleAttr to 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
