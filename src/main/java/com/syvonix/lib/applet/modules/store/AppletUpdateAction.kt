package com.syvonix.lib.applet.modules.store

import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.rest.model.FrameworkInfo
import java.io.File

/**
 * Keeps a newer version found by the update check: the applet is stored with its downloaded
 * package (none yet for subpackages) and the framework it needs, and the old packages are deleted.
 */
internal class AppletUpdateAction(
    private val store: AppletStoreImpl,
    private val downloadedApplet: FinApplet?,
    private val info: FrameworkInfo?,
    private val applet: FinApplet,
    private val appId: String?
) {

    fun updateApplet(file: File?) {
        applet.path = file?.absolutePath
        // The framework the check found wins, then the downloaded applet's; otherwise the current
        // one stays.
        applet.frameworkVersion = info?.version ?: downloadedApplet?.frameworkVersion ?: applet.frameworkVersion
        store.saveApplet(applet)
        // Saved first, so the old packages go only after the new record is stored.
        store.finAppDownloader.deleteOldApplet(applet)
    }
}
