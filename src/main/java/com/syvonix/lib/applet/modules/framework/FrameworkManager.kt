package com.syvonix.lib.applet.modules.framework

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.framework.FrameworkManagerSync
import com.syvonix.lib.applet.main.event.IFinAppletEventCallback
import com.syvonix.lib.applet.rest.model.FrameworkInfo
import com.syvonix.lib.applet.utils.AppletStoreUtils
import com.syvonix.lib.applet.utils.PrefDelegate
import com.syvonix.lib.applet.utils.ZipUtil
import java.io.File

/**
 * The applet framework (the runtime applets run on) of a store: which version is installed, and
 * installing a framework package into the store's framework folder.
 */
class FrameworkManager(
    private val application: Application,
    private val finAppConfig: FinAppConfig,
    private val finStoreConfig: FinStoreConfig
) {

    /**
     * Null unless the four-argument constructor set it. Then no steps are reported.
     */
    private var finAppletEventCallback: IFinAppletEventCallback? = null

    /** The manager of a download state, that reports each step of the framework's load to the start. */
    constructor(
        application: Application,
        finAppConfig: FinAppConfig,
        finStoreConfig: FinStoreConfig,
        finAppletEventCallback: IFinAppletEventCallback?
    ) : this(application, finAppConfig, finStoreConfig) {
        this.finAppletEventCallback = finAppletEventCallback
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The framework of the applet about to load; the start's state follows with transitionState. */
    fun loadApplet(applet: FinApplet, transitionState: Boolean, onSuccess: (FrameworkInfo) -> Unit, onFailure: (String) -> Unit) {
        getFramework(applet, transitionState, onSuccess, onFailure)
    }

    /**
     * The framework an applet runs on, fetched (info, package, unzip) off the main thread, with the
     * result handed back on it.
     */
    fun getFramework(applet: FinApplet, transitionState: Boolean, onSuccess: (FrameworkInfo) -> Unit, onFailure: (String) -> Unit) {
        // A new sync object for each call, with this manager's event callback.
        val sync = FrameworkManagerSync(application, finAppConfig, finStoreConfig, finAppletEventCallback)
        // A new plain thread for each call. The work blocks that thread only, and the result is
        // posted to the main thread.
        Thread {
            val result = sync.getFrameworkSync(applet, transitionState)
            val info = result.data
            mainHandler.post {
                if (info != null) {
                    onSuccess(info)
                } else {
                    // A failure with no error message reaches onFailure as "".
                    onFailure(result.error?.errorMsg ?: "")
                }
            }
        }.start()
    }

    /**
     * Keyed by the store's API server, so stores on different servers keep separate installed
     * records.
     */
    private var installedVersion: String by PrefDelegate(application, "${finStoreConfig.apiServer}_frameworkVersion", "")

    private var installedMd5: String by PrefDelegate(application, "${finStoreConfig.apiServer}_frameworkMd5", "")

    interface CopyCallback {
        fun onFailure()
        fun onSuccess()
    }

    /** result(true) when the installed framework is another version or package than the one given. */
    fun checkFrameworkUpdate(version: String?, md5: String?, result: (Boolean) -> Unit) {
        // Null version or md5 compares as "". With nothing installed and both null, there is no
        // update.
        result(installedVersion != version.orEmpty() || installedMd5 != md5.orEmpty())
    }

    /**
     * Version "2.1.0" and sequence 3 give "framework-2.1.0-3.zip".
     */
    fun getFrameworkFileName(version: String?, sequence: Int): String = "framework-${version.orEmpty()}-$sequence.zip"

    fun getFrameworkPath(frameworkDir: String, fileName: String): String = File(frameworkDir, fileName).absolutePath

    /** Unzips the framework package of info (already in the framework folder) and records it as installed. */
    fun copyFramework(info: FrameworkInfo, callback: CopyCallback) {
        val frameworkDir = AppletStoreUtils.getFrameworkDirPath(application, finStoreConfig.storeName)
        // The package must already sit in the framework folder under this name.
        val zip = getFrameworkPath(frameworkDir, getFrameworkFileName(info.version, info.sequence))
        // Unzipped into a folder named by the version. A failed unzip leaves the installed record
        // unchanged.
        if (ZipUtil.unzip(zip, File(frameworkDir, info.version.orEmpty()).absolutePath)) {
            // Version and md5 are recorded only after a successful unzip, so checkFrameworkUpdate
            // keeps asking for an update until one succeeds.
            installedVersion = info.version.orEmpty()
            installedMd5 = info.downMd5.orEmpty()
            callback.onSuccess()
        } else {
            callback.onFailure()
        }
    }
}
