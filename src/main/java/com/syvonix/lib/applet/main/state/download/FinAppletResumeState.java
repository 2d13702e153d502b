/*
 * Resume state that calls the base onCreate from its constructor and adds no other behaviour.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;

public final class FinAppletResumeState extends BaseStartState {

    public FinAppletResumeState(@NotNull FinAppHomeActivity activity) {
        super(activity);
        onCreate();
    }
}
