package com.syvonix.lib.applet.main

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.ViewGroup
import android.webkit.ValueCallback
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.page.AppletPageView

/**
 * The applet's screen in the applet process: AppletProcessLauncher starts it with the FinAppInfo
 * of the applet that passed the store's checks.
 */
open class FinAppHomeActivity : FinAppBaseActivity() {

    /** The running applet's info (its runtime's, as the start sets and fills it). */
    val mFinAppInfo: FinAppInfo
        get() = finAppletContainer.getAppInfo()

    lateinit var finAppletContainer: FinAppletContainer

    /** Where the running applet keeps its files and its code package (its runtime's, as the start sets it). */
    val mAppConfig: AppConfig
        get() = finAppletContainer.runtime.getAppConfig()

    /** The applet page on top, or null before the first page. */
    val currentPage: AppletPageView?
        get() = finAppletContainer.getCurrentPage()

    override fun onCreate(savedInstanceState: Bundle?) {
        // the launcher hands the info and the settings as JSON, as the cold start reads them again
        val finAppInfo = gSon.fromJson(intent.getStringExtra(EXTRA_FIN_APP_INFO), FinAppInfo::class.java) ?: FinAppInfo()
        // A missing extra reaches Gson as null, which yields null. The info then falls back to an
        // empty FinAppInfo, and the settings to AppletRuntime.getFinAppConfig().
        val finAppConfig = gSon.fromJson(intent.getStringExtra(EXTRA_FIN_APP_CONFIG), FinAppConfig::class.java)
            ?: AppletRuntime.getFinAppConfig()
        // Made before super.onCreate, so the container and its current AppletRuntime exist for
        // anything the base class reaches. Reading the lateinit field any earlier throws.
        finAppletContainer = FinAppletContainer(this, finAppInfo, finAppConfig)
        super.onCreate(savedInstanceState)
        // the load state machine: cold start (screen, applet info), download, unzip, service, page
        finAppletContainer.onActivityCreate()
    }

    override fun onResume() {
        super.onResume()
        finAppletContainer.onActivityResume()
    }

    override fun onDestroy() {
        // The container ends its state and unregisters its receivers from this activity before the
        // activity itself is destroyed.
        finAppletContainer.onActivityDestroy()
        super.onDestroy()
    }

    /** A main process's call for an applet process runs only in the screen of that process's applet. */
    override fun checkFinAppProcess(finAppProcess: FinAppProcess, action: () -> Unit) {
        // Both the pid and the app id must match. A call meant for another process or another
        // applet is dropped without any reply.
        if (finAppProcess.processId == Process.myPid() && finAppProcess.appId == mFinAppInfo.appId) {
            action()
        }
    }

    /**
     * The screen's root layout for a floating window: outside float mode (FinAppConfig.isFloatModel)
     * it fills the screen as it is.
     */
    open fun configFloatWindow(rootLayout: ViewGroup) {
        if (finAppletContainer.getFinAppConfig().isFloatModel) {
            // Outside float mode, fitsSystemWindows is left as the layout set it, not cleared.
            rootLayout.fitsSystemWindows = true
        }
    }

    /** Hands an event with its result callback to the applet's service JS subscribeHandler. */
    fun subscribeHandler(event: String?, params: String?, viewId: Int, valueCallback: ValueCallback<String?>?) {
        serviceSubscribeCallbackHandler(event, params, viewId, valueCallback)
    }

    /**
     * Hands an event (socket messages, errors...) to the applet's service JS subscribeHandler,
     * through the same hook the main process uses for service events.
     */
    open fun notifyServiceSubscribeHandler(event: String?, params: String?, viewId: Int) {
        // No result callback, so the service's reply to the event is not collected.
        serviceSubscribeCallbackHandler(event, params, viewId, null)
    }

    /** The result of a screen that a JS API call started goes back to that call. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on, whatever its request code.
        finAppletContainer.getApisManager().onActivityResult(requestCode, resultCode, data)
    }
}
