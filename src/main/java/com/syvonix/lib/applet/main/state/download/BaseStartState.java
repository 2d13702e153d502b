/*
 * Abstract parent shared by the download states; its constructor only passes the hosting activity
 * on to FinAppletBaseState.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;

public abstract class BaseStartState extends FinAppletBaseState {

    public BaseStartState(FinAppHomeActivity activity) {
        super(activity);
    }

}
