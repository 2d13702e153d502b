/*
 * Binds a Menu, attaches a floating menu view under a body root, and tracks a showing flag.
 */
package com.miui.supportlite.c.b.menu;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

public interface FloatingMenuController {
    void bindMenu(Menu menuRes);

    void attachView(View floatingMenuView, ViewGroup bodyRoot);

    boolean isShowing();

    void setShowing(boolean showing);
}
