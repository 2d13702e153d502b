package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo

/** The running applet's info and settings, as the API modules read them (see [AppletRuntime]). */
object FinAppDataSource {

    /**
     * finAppInfo and isOfflineMode throw when no applet runs, but appId and config do not.
     */
    val finAppInfo: FinAppInfo
        get() = AppletRuntime.instance.appInfo

    val appId: String?
        get() = AppletRuntime.getAppId()

    val config: FinAppConfig
        get() = AppletRuntime.getFinAppConfig()

    val isOfflineMode: Boolean
        get() = AppletRuntime.instance.isOfflineMode()
}
