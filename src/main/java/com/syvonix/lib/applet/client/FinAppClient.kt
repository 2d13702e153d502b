package com.syvonix.lib.applet.client

import android.app.Application
import android.content.Context
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.lib.applet.interfaces.FinCallback

/**
 * The host app's entry to the engine. init checks each store's SDK key with the licence service;
 * the engine serves starts only while one of them holds a licence.
 */
object FinAppClient {

    const val ERROR_LICENSE_INVALID = 1

    @Volatile
    private var licensed = false

    @Volatile
    var application: Application? = null
        private set

    @Volatile
    var finAppConfig: FinAppConfig? = null
        private set

    /** The host's hooks; the default one adds no gray-release keys. */
    @Volatile
    var appletHandler: IAppletHandler = object : IAppletHandler {
        override fun getGrayAppletVersionConfigs(appId: String?): List<com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig>? = null
    }

    fun init(application: Application, finAppConfig: FinAppConfig, callback: FinCallback<Any?>?) {
        this.application = application
        this.finAppConfig = finAppConfig
        val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        licensed = finAppConfig.finStoreConfigs.any { licenseService.checkLicense(it.sdkKey, it.sdkSecret) }
        if (!licensed) {
            FinAppTrace.e("FinAppClient", "init failed: no store holds a valid SDK key licence")
            callback?.onError(ERROR_LICENSE_INVALID, "SDK key licence is invalid")
            return
        }
        callback?.onSuccess(null)
    }

    private val appletApiManager = AppletApiManager()

    /** Where the host starts applets; its stores are those of the FinAppConfig given to init. */
    fun getAppletApiManager(): AppletApiManager = appletApiManager

    /** True only after init found a store whose SDK key the licence service accepts. */
    fun checkLicense(): Boolean = licensed

    fun isFinAppProcess(context: Context): Boolean = FinAppProcessClient.isFinAppProcess()
}
