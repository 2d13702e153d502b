/*
 * Final state whose construction runs onCreate as soon as the base state is built.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

public final class DownloadPendingState extends BaseStartState {

    public DownloadPendingState(FinAppHomeActivity activity
    ) {
        super(activity);
        onCreate();
    }

}
