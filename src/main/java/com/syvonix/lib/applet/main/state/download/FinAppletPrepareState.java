/*
 * Start state that runs the base onCreate immediately from its constructor and adds nothing else.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;

public final class FinAppletPrepareState extends BaseStartState {

    public FinAppletPrepareState(@NotNull FinAppHomeActivity activity) {
        super(activity);
        onCreate();
    }
}
