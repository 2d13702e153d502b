package com.syvonix.lib.applet.main.state.download

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.framework.FrameworkManagerSync
import com.syvonix.lib.applet.main.event.IFinAppletEventCallback
import com.syvonix.lib.applet.modules.framework.FrameworkManager
import com.syvonix.lib.applet.rest.model.FrameworkInfo

/**
 * The store's framework manager as the download states use it: the framework an applet runs on,
 * fetched (info, package, unzip) off the main thread, with the result handed back on it. Each step
 * is reported to the start's event callback.
 */
class FrameworkLoader(
    application: Application,
    finAppConfig: FinAppConfig,
    finStoreConfig: FinStoreConfig,
    finAppletEventCallback: IFinAppletEventCallback?
) : FrameworkManager(application, finAppConfig, finStoreConfig) {

    private val sync = FrameworkManagerSync(application, finAppConfig, finStoreConfig, finAppletEventCallback)

    private val mainHandler = Handler(Looper.getMainLooper())

    /** The framework of the applet about to load; the start's state follows with transitionState. */
    fun loadApplet(applet: FinApplet, transitionState: Boolean, onSuccess: (FrameworkInfo) -> Unit, onFailure: (String) -> Unit) {
        getFramework(applet, transitionState, onSuccess, onFailure)
    }

    fun getFramework(applet: FinApplet, transitionState: Boolean, onSuccess: (FrameworkInfo) -> Unit, onFailure: (String) -> Unit) {
        Thread {
            val result = sync.getFrameworkSync(applet, transitionState)
            val info = result.data
            mainHandler.post {
                if (info != null) {
                    onSuccess(info)
                } else {
                    onFailure(result.error?.errorMsg ?: "")
                }
            }
        }.start()
    }
}
