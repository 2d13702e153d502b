/*
 * Runs the applet home start-up each time the presenter starts: after the base start handling, it
 * reports launch timing, marks the page host ready, notifies the runtime, and then either launches
 * or only prepares the applet, depending on whether the service state is loaded.
 */
package com.syvonix.lib.applet.main.home;

import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.PageHost;

import org.jetbrains.annotations.NotNull;

public final class AppletHomePresenter extends BaseHomePresenter {

    public AppletHomePresenter(@NotNull FinAppHomeActivity activity) {
        super(activity);
    }

    private void refreshHomeState() {
        reportLaunchTiming();
        PageHost pageHost = getPageHost();
        // With no page host the ready flag is skipped, but launching still goes ahead.
        if (pageHost != null) {
            pageHost.setReady(true);
        }
        AppletRuntime.Companion.onLaunched();

        if (getServiceState().isLoaded()) {
            getAppletLauncher().launch(true);
        } else {
            getAppletLauncher().prepare();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshHomeState();
    }
}
