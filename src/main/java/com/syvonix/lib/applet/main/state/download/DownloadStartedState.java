/*
 * Final state; building the object triggers onCreate straight after the base constructor returns.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

public final class DownloadStartedState extends BaseStartState {
    public DownloadStartedState(FinAppHomeActivity activity
    ) {
        super(activity);
        onCreate();
    }
}
