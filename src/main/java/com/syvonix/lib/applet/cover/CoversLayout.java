package com.syvonix.lib.applet.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kotlin.Metadata;
import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B%\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\n\b\u0002\u0010\u0004\u001a\u0004\u0018\u00010\u0005\u0012\b\b\u0002\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\u0012\u0010\t\u001a\u00020\n2\b\u0010\u000b\u001a\u0004\u0018\u00010\fH\u0002J\b\u0010\r\u001a\u00020\nH\u0002\u00a8\u0006\u000e", d2 = {"Lcom/syvonix/lib/applet/page/components/coverview/CoversLayout;",
        "Landroid/widget/FrameLayout;", "context", "Landroid/content/Context;", "attrs", "Landroid/util/AttributeSet;",
        "defStyleAttr", "", "(Landroid/content/Context;Landroid/util/AttributeSet;I)V",
        "checkVisibilityOnContentViewAddChild", "", "child", "Landroid/view/View;",
        "checkVisibilityOnContentViewRemoveChild", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class CoversLayout
extends FrameLayout {
    private final void checkVisibilityOnContentViewAddChild(View child) {
        if (!(child instanceof ICover)) return;
        this.setVisibility(0);
    }

    private final void checkVisibilityOnContentViewRemoveChild() {
        if (this.getChildCount() >= 1) return;
        this.setVisibility(8);
    }

    @JvmOverloads
    public CoversLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
