/*
 * Hands every insets pass for a view to NavigationBarUtils.applyInsets, together with the window
 * and view given at construction. It then returns the same insets object it received.
 */
package com.xiaomi.jr.common.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    private final Window window;
    private final View view;

    public WindowInsetsApplier(Window window, View view) {
        this.window = window;
        this.view = view;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View isNotch, WindowInsets notcha) {
        NavigationBarUtils.applyInsets(
                window, view, isNotch, notcha);
        return notcha;
    }
}
