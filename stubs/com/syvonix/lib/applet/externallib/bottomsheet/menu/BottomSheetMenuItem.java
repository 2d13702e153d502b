/* Stand-in for the BottomSheet library the engine carries shaded (not served by Maven Central): a menu item
 * of a sheet, with its id, title and icon. */
package com.syvonix.lib.applet.externallib.bottomsheet.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.menu.ActionMenuItem;

public class BottomSheetMenuItem extends ActionMenuItem {

    public BottomSheetMenuItem(Context context, int id, CharSequence title, Drawable icon) {
        super(context, 0, id, 0, id, title);
        if (icon != null) {
            setIcon(icon);
        }
    }
}
