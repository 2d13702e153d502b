/*
 * Callback that is handed a named applet event with a boolean value.
 */
package com.syvonix.lib.applet.main.event;

import org.jetbrains.annotations.NotNull;

public interface FinAppletEventCallback extends IFinAppletEventCallback {

    void onAppletEvent(@NotNull String event, boolean value);

}
