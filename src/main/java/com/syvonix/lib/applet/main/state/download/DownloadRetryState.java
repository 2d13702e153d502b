/*
 * Final state whose constructor finishes the base setup and then calls onCreate at once.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

public final class DownloadRetryState extends BaseStartState {

    public DownloadRetryState(FinAppHomeActivity activity
    ) {
        super(activity);
        onCreate();
    }

}
