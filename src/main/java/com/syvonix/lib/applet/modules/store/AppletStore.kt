package com.syvonix.lib.applet.modules.store

import android.app.Application
import android.content.Context
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.db.filestore.StoreManager
import com.syvonix.lib.applet.modules.common.LicenseConfigManager
import com.syvonix.lib.applet.appinfo.FinAppDownloader
import com.syvonix.lib.applet.appinfo.FinAppInfoManager
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.model.StartAppletDecryptInfo
import com.syvonix.lib.applet.modules.framework.FrameworkManager
import com.syvonix.lib.applet.modules.report.CommonReporter
import com.syvonix.lib.applet.modules.report.PrivateReporter

/**
 * One mini-program store of the engine (one API server with its SDK key): starts the applets it
 * serves. AppletApiManager picks the store by the API server a start names.
 */
interface AppletStore {

    val application: Application

    val finAppConfig: FinAppConfig

    /**
     * Its apiServer is what a start is matched on.
     */
    val finStoreConfig: FinStoreConfig

    val licenseConfigManager: LicenseConfigManager

    val storeManager: StoreManager

    val privateReporter: PrivateReporter

    /**
     * Each store has its own reporters; CommonReporter keys its daily stamp by this store's
     * apiServer.
     */
    val commonReporter: CommonReporter

    val finAppInfoManager: FinAppInfoManager

    val finAppDownloader: FinAppDownloader

    val frameworkManager: FrameworkManager

    /** When the periodic update check last ran for this store's server (0: never). */
    var lastIntervalCheckForUpdatesTime: Long

    /** Starts what a QR code or the applet manager names: release, trial, development, temporary, review. */
    fun startApp(context: Context, startAppletDecryptInfo: StartAppletDecryptInfo, fromAppId: String?)

    /** Asks the server, at most once a day and on WiFi, for newer versions of the used applets. */
    fun intervalCheckForUpdates()

    /** Starts a trial version whose info the host already has. */
    fun startTrialAppDirectly(context: Context, finAppInfo: FinAppInfo)

    /** Installs a framework package shipped with the host. */
    fun preloadFramework(context: Context, offlineLibraryPath: String, callback: FinCallback<String>)

    /** Installs an applet package shipped with the host, unless the applet is already stored. */
    fun preloadApplet(context: Context, appId: String, frameworkVersion: String, offlineAppletPath: String, callback: FinCallback<String>)

    /**
     * The id-based start: sequence, startParams, fromAppId and mopQrCodeSign may each be null.
     */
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
