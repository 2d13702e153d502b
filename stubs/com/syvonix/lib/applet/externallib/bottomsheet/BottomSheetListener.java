/* Stand-in for the engine's shaded copy of Kenny Campagna's BottomSheet library (JitPack only, not served by Maven Central): the listener of a sheet. */
package com.syvonix.lib.applet.externallib.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {

    void onSheetShown(BottomSheet bottomSheet, Object extra);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem menuItem, Object extra);

    /** dismissEvent: BottomSheet.DISMISS_EVENT_ITEM_SELECTED, or DISMISS_EVENT_MANUAL (back, outside tap). */
    void onSheetDismissed(BottomSheet bottomSheet, Object extra, int dismissEvent);
}
