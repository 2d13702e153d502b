/*
 * Restore state that runs the base onCreate straight from its constructor, with no behaviour of
 * its own.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;

public final class FinAppletRestoreState extends BaseStartState {

    public FinAppletRestoreState(@NotNull FinAppHomeActivity activity) {
        super(activity);
        onCreate();
    }
}
