package com.syvonix.lib.applet.main.state

import android.os.Handler
import android.os.Looper
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.utils.ZipUtil
import java.io.File

/** The base of the download states: a FinAppletBaseState, that loads the applet they got. */
abstract class AbsFinAppletState(activity: FinAppHomeActivity) : FinAppletBaseState(activity) {

    /**
     * Unpacks the applet's downloaded package (a sub-packaged applet has none: its packages come
     * with its pages) into its code folder, off the main thread, then loads its service.
     */
    fun loadApplet(applet: FinApplet) {
        val path = applet.path
        if (path.isNullOrEmpty() || !File(path).isFile) {
            appletLoader.finAppletStateManager.transitionToServiceLoadState()
            return
        }
        appletLoader.notifyEvent("unzip_applet_start", true)
        val sourceDir = appConfig.getMiniAppSourcePath(activity)
        Thread {
            val unzipped = ZipUtil.unzip(path, sourceDir)
            Handler(Looper.getMainLooper()).post {
                if (unzipped) {
                    appletLoader.notifyEvent("unzip_applet_done", false)
                    appletLoader.finAppletStateManager.transitionToServiceLoadState()
                } else {
                    FinAppTrace.e(TAG, "unzip failed: $path")
                    finAppletContainer.onError(Error(applet.name ?: "", "unzip failed"), false)
                }
            }
        }.start()
    }

    private companion object {
        const val TAG = "AbsFinAppletState"
    }
}
