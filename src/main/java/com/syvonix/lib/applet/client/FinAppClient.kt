package com.syvonix.lib.applet.client

import android.app.Application
import android.content.Context
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.modules.store.AppletStoreImpl

/**
 * The host app's entry to the engine. init registers a store (AppletStoreImpl) for each store config
 * and checks each store's SDK key with the licence service; the stores serve starts only while one
 * of them holds a licence.
 */
object FinAppClient {

    const val ERROR_LICENSE_INVALID = 1

    /**
     * Volatile so that threads other than the one running init see its result.
     */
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

    /** The host's listener of applet start failures; none by default. */
    @Volatile
    var finAppManager: FinAppManager? = null

    /** Told when an applet could not be started, with the reason shown. */
    interface FinAppManager {
        fun onAppletLoadFail(appId: String?, error: String?)
    }

    fun init(application: Application, finAppConfig: FinAppConfig, callback: FinCallback<Any?>?) {
        this.application = application
        this.finAppConfig = finAppConfig
        // each store answers the starts for its API server; its start checks need the licence below
        finAppConfig.finStoreConfigs.forEach {
            // Stores are registered before the licence check and stay registered if it fails.
            // Refusing starts then rests with their start checks.
            appletApiManager.register(AppletStoreImpl(application, finAppConfig, it))
        }
        val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        // One accepted key is enough, and any stops at the first. With no store configs, licensed
        // stays false.
        licensed = finAppConfig.finStoreConfigs.any { licenseService.checkLicense(it.sdkKey, it.sdkSecret) }
        if (!licensed) {
            FinAppTrace.e("FinAppClient", "init failed: no store holds a valid SDK key licence")
            // The application and config set above stay set after a failed licence check.
            callback?.onError(ERROR_LICENSE_INVALID, "SDK key licence is invalid")
            return
        }
        callback?.onSuccess(null)
    }

    /**
     * Declared below init but set when the object is first used, so it is ready before init or any
     * other call runs.
     */
    private val appletApiManager = AppletApiManager()

    /** Where the host starts applets; its stores are those of the FinAppConfig given to init. */
    fun getAppletApiManager(): AppletApiManager = appletApiManager

    /** True only after init found a store whose SDK key the licence service accepts. */
    fun checkLicense(): Boolean = licensed

    fun isFinAppProcess(context: Context): Boolean = FinAppProcessClient.isFinAppProcess()
}
