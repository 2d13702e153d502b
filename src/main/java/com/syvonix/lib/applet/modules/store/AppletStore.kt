package com.syvonix.lib.applet.modules.store

import android.app.Application
import android.content.Context
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.db.filestore.StoreManager
import com.syvonix.lib.applet.modules.common.LicenseConfigManager

/**
 * One mini-program store of the engine (one API server with its SDK key): starts the applets it
 * serves. AppletApiManager picks the store by the API server a start names.
 */
interface AppletStore {

    val application: Application

    val finAppConfig: FinAppConfig

    val finStoreConfig: FinStoreConfig

    val licenseConfigManager: LicenseConfigManager

    val storeManager: StoreManager

    fun startApp(
        context: Context,
        appId: String,
        appType: String,
        sequence: Int?,
        startParams: FinAppInfo.StartParams?,
        fromAppId: String?,
        mopQrCodeSign: String?,
        isFromManager: Boolean
    )
}
