package com.syvonix.lib.applet.main.state.home

import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.state.FinAppletBaseState

/**
 * A start of an applet whose screen is still alive: its service already runs, so only the page of
 * the new start parameters is loaded.
 */
class FinAppletHotStartState(activity: FinAppHomeActivity) : FinAppletBaseState(activity) {

    override fun onStart() {
        // super runs this stage's onPageLoad before the move to page loading. No download or
        // service load happens in between.
        super.onStart()
        appletLoader.finAppletStateManager.transitionToPageLoadState(true)
    }
}
