/*
 * Final state whose constructor calls onCreate right after super, so constructing it also starts
 * its lifecycle.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

public final class DownloadFinishedState extends BaseStartState {

    public DownloadFinishedState(FinAppHomeActivity activity
    ) {
        super(activity);
        onCreate();
    }

}
