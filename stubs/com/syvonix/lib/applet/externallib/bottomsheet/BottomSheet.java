/* Stand-in for the BottomSheet library the engine carries shaded (not served by Maven Central): the menu
 * items show as a plain list dialog; a tapped item goes to the listener, then the sheet is dismissed. */
package com.syvonix.lib.applet.externallib.bottomsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet {

    public static final int DISMISS_EVENT_SWIPE = 0;
    public static final int DISMISS_EVENT_ITEM_SELECTED = 1;

    private final AlertDialog dialog;

    BottomSheet(Builder builder) {
        List<MenuItem> items = builder.items;
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        final int[] dismissEvent = {DISMISS_EVENT_SWIPE};
        AlertDialog.Builder dialogBuilder = builder.style == 0
                ? new AlertDialog.Builder(builder.context) : new AlertDialog.Builder(builder.context, builder.style);
        dialog = dialogBuilder.setItems(titles, (d, which) -> {
            dismissEvent[0] = DISMISS_EVENT_ITEM_SELECTED;
            if (builder.listener != null) {
                builder.listener.onSheetItemSelected(this, items.get(which), null);
            }
        }).create();
        dialog.setOnShowListener(d -> {
            if (builder.listener != null) {
                builder.listener.onSheetShown(this, null);
            }
        });
        dialog.setOnDismissListener(d -> {
            if (builder.listener != null) {
                builder.listener.onSheetDismissed(this, null, dismissEvent[0]);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        final Context context;
        final int style;
        final List<MenuItem> items = new ArrayList<>();
        BottomSheetListener listener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setMenuItems(List<MenuItem> items) {
            this.items.clear();
            this.items.addAll(items);
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(this);
            sheet.show();
            return sheet;
        }
    }
}
