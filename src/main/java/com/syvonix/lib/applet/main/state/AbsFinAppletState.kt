package com.syvonix.lib.applet.main.state

import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.main.FinAppHomeActivity
import java.io.File

/** The base of the download states: a FinAppletBaseState, that loads the applet they got. */
abstract class AbsFinAppletState(activity: FinAppHomeActivity) : FinAppletBaseState(activity) {

    /**
     * Unpacks the applet's downloaded package (a sub-packaged applet has none: its packages come
     * with its pages) into its code folder, off the main thread, then loads its service.
     */
    fun loadApplet(applet: FinApplet) {
        val path = applet.path
        // A null or empty path, or one that is not a regular file, skips unpacking and goes
        // straight to the service load state.
        if (path.isNullOrEmpty() || !File(path).isFile) {
            appletLoader.finAppletStateManager.transitionToServiceLoadState()
            return
        }
        // Only a package that exists as a file reaches the container's unpack and load.
        finAppletContainer.loadApplet(path, applet.name)
    }
}
