package com.syvonix.lib.applet.sdk.api;

import android.content.Context;

/** The host's hooks in an applet process, set on FinAppProcessClient. */
public interface IAppletProcessHandler {

    /**
     * The "more" button of an applet page's navigation bar was tapped; true when the host handled
     * it (the engine then shows no menu of its own).
     */
    boolean onNavigationBarMoreButtonClicked(Context context, String appId);
}
