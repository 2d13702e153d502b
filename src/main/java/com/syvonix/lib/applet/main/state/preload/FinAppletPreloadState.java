package com.syvonix.lib.applet.main.state.preload;

import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;

import org.jetbrains.annotations.NotNull;

/**
 * Preload state that runs the base state's onCreate immediately from its constructor, adding no
 * behaviour of its own.
 */
public final class FinAppletPreloadState extends FinAppletBaseState {

    public FinAppletPreloadState(@NotNull FinAppHomeActivity activity) {
        super(activity);
        onCreate();
    }
}
