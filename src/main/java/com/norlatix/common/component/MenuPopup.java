package com.norlatix.common.component;

import android.content.Context;
import android.view.View;
import android.widget.ListPopupWindow;

/**
 * The "more" menu of a payment screen: a list that drops down from the tapped view.
 */
public class MenuPopup extends ListPopupWindow {

    public MenuPopup(Context context) {
        super(context);
        // Being modal, the popup takes focus, and a touch outside dismisses it.
        setModal(true);
    }

    /**
     * Shows the menu below the anchor.
     *
     * @param extra unused; callers pass null
     */
    public void show(View anchor, Object extra) {
        setAnchorView(anchor);
        show();
    }

    /** Hides the menu; it has no closing animation to skip. */
    public void dismiss(boolean animate) {
        dismiss();
    }

    /**
     * Passing true does nothing; showing needs show(anchor, extra).
     */
    public void setShowing(boolean showing) {
        if (!showing) {
            dismiss();
        }
    }
}
