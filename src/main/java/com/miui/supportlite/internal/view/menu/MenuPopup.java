package com.miui.supportlite.internal.view.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.miui.supportlite.app.PopupMenuHelper;
import com.miui.supportlite.c.b.menu.FloatingMenuController;

/**
 * A floating list of a menu's visible items under an anchor view; a tap on an item tells the
 * callback and closes the list.
 */
public class MenuPopup implements FloatingMenuController {
    private final Context context;
    private final PopupMenuHelper.PopupMenuCallback callback;
    /**
     * Replaced by bindMenu. A tap reads this field at tap time, so the callback gets the menu
     * bound then.
     */
    private Menu menu;
    private PopupWindow window;

    public MenuPopup(Context context, MenuBuilder menu, PopupMenuHelper.PopupMenuCallback callback) {
        this.context = context;
        this.menu = menu;
        this.callback = callback;
    }

    @Override
    public void bindMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void attachView(View anchor, ViewGroup bodyRoot) {
        // Each call builds a new list and a new window. The field then refers only to the newest
        // window.
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Hidden items get no row. Disabled items get a row that does not react to taps.
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            // Padding is in pixels, not dp, so it looks smaller on denser screens.
            row.setPadding(48, 32, 48, 32);
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(v -> {
                // The item comes from the menu bound when the rows were built, while the menu
                // comes from the field at tap time.
                callback.onMenuItemSelected(menu, item);
                setShowing(false);
            });
            list.addView(row);
        }
        // Focusable together with outside-touchable, so a tap outside the popup closes it.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    @Override
    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    @Override
    public void setShowing(boolean showing) {
        // setShowing(true) does nothing, because only attachView shows the list. Dismissing twice
        // is harmless, since the field is nulled.
        if (!showing && window != null) {
            window.dismiss();
            window = null;
        }
    }
}
