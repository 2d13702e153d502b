/*
 * Abstract parent of the loading states. It only passes the activity on to FinAppletBaseState and
 * adds no behaviour.
 */
package com.syvonix.lib.applet.main.state.load;

import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;

import org.jetbrains.annotations.NotNull;

public abstract class FinAppletLoadState extends FinAppletBaseState {

    public FinAppletLoadState(@NotNull FinAppHomeActivity activity) {
        super(activity);
    }
}
