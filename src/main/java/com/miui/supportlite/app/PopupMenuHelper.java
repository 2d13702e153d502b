/*
 * Builds a popup menu lazily and shows it anchored to a view, handing menu content, preparation
 * and item clicks to a PopupMenuCallback. showPopup creates the MenuBuilder once, with this helper
 * as its callback. On every call it asks the callback to prepare the menu, then creates a
 * MenuPopup or rebinds the existing one. Item selections come back through onMenuItemSelected and
 * go to the same callback, so setCallback must be called before the first showPopup.
 */
package com.miui.supportlite.app;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.miui.supportlite.c.b.menu.FloatingMenuController;
import androidx.appcompat.view.menu.MenuBuilder;
import com.miui.supportlite.internal.view.menu.MenuPopup;

public class PopupMenuHelper implements MenuBuilder.Callback {

    private Context ctx;
    private PopupMenuCallback callback;
    private Menu menu;
    private FloatingMenuController popup;

    public PopupMenuHelper(Context context) {
        ctx = context;
    }

    public void setCallback(PopupMenuCallback callback) {
        this.callback = callback;
    }

    private MenuBuilder createMenu(Context context) {
        MenuBuilder builder = new MenuBuilder(context);
        builder.setCallback(this);
        return builder;
    }

    public void showPopup(View view, ViewGroup list) {
        if (menu == null) {
            menu = createMenu(ctx);
            callback.onCreateMenu(menu);
        }

        // Nothing is shown when onPrepareMenu returns false or no item is visible, and a popup
        // that is already showing is not attached again.
        if (callback.onPrepareMenu(menu) && menu.hasVisibleItems()) {
            if (popup == null) {
                // The cast holds because createMenu is the only source of menu.
                popup = new MenuPopup(ctx, (MenuBuilder) menu, callback);
            } else {
                popup.bindMenu(menu);
            }
            if (!popup.isShowing()) {
                popup.attachView(view, list);
            }
        }
    }

    /**
     * Does nothing until a showPopup call has created the popup.
     */
    public void setIconsVisible(boolean visible) {
        FloatingMenuController miuiMenuPopupHelper = this.popup;
        if (miuiMenuPopupHelper != null) {
            miuiMenuPopupHelper.setShowing(visible);
        }
    }

    @Override
    public void onMenuModeChange(MenuBuilder builder) {
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
        callback.onMenuItemSelected(builder, item);
        // Returns false whatever the callback did with the item.
        return false;
    }

    public interface PopupMenuCallback {

        void onCreateMenu(Menu menu);

        void onMenuItemSelected(Menu menu, MenuItem menuItem);

        boolean onPrepareMenu(Menu menu);
    }
}
