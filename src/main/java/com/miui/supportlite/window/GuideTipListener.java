/*
 * Callback pair through which window-change events reach guide and sidebar handlers.
 */
package com.miui.supportlite.window;

import android.app.Activity;

public interface GuideTipListener {
    void onWindowSizeChanged(Activity activity);

    void onActivityCreated(Activity activity);
}
