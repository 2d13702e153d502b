/*
 * Converts between dp, sp and pixels using the density values of a Context's display metrics, with
 * View overloads that delegate through the view's context.
 */
package com.syvonix.lib.applet.display;

import android.content.Context;
import android.content.res.Resources;

import org.jetbrains.annotations.NotNull;

// dimension 扩展接口实现
public final class DimensionKt {
    
    public static final int dip(@NotNull()
    android.content.Context context, int value) {
        Resources resources = context.getResources();
        // Multiplies, then truncates toward zero, so 5 dp at density 3 gives 15.
        return (int) (value * resources.getDisplayMetrics().density);
    }
    
    public static final int dipFromFloat(@NotNull()
    android.content.Context context, float value) {
        Resources resources = context.getResources();
        // Truncation also applies to fractional input, so 1.5 dp at density 2.75 gives 4.125,
        // returned as 4.
        return (int) (value * resources.getDisplayMetrics().density);
    }
    
    public static final int dipView(@NotNull()
    android.view.View view, int value) {
        Context context = view.getContext();
        return dip(context, value);
    }
    
    public static final int dipViewFromFloat(@NotNull()
    android.view.View view, float value) {
        Context context = view.getContext();
        return dipFromFloat(context, value);
    }
    
    public static final float px2dip(@NotNull()
    android.content.Context context, int value) {
        Resources resources = context.getResources();
        // Returns an unrounded float, so 45 px at density 3 gives 15.0 and 40 px gives about
        // 13.33.
        return value / resources.getDisplayMetrics().density;
    }
    
    public static final float px2sp(@NotNull()
    android.content.Context context, int value) {
        Resources resources = context.getResources();
        // scaledDensity includes the user's font scale, so the same pixel value gives a smaller sp
        // when larger text is set.
        return value / resources.getDisplayMetrics().scaledDensity;
    }
    
    public static final float px2spView(@NotNull()
    android.view.View view, int value) {
        Context context = view.getContext();
        return px2sp(context, value);
    }
}
