/*
 * Connects the applet loading screen to storage, downloads and the applet container. It saves
 * released applets, moves the loading view through success and failure, starts the container, and
 * picks which packages to fetch for a start page. For domain certificates, local entries are
 * hashed and sent in a signed request. The reply is decoded, parsed and merged into the store, and
 * then every stored certificate is decoded and pushed to the container through syncDomainCrts.
 * Subclasses can override the two download hooks. The store and downloader getters are re-read on
 * each access, while the managers are built once, lazily.
 */
package com.syvonix.lib.applet.main.state.download

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.db.entity.DomainCrt
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.filestore.AppletStore
import com.syvonix.lib.applet.db.filestore.StoreManager
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.event.IFinAppletEventCallback
import com.syvonix.lib.applet.main.state.AbsFinAppletState
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.display.UrlUtils
import com.syvonix.lib.applet.modules.framework.FrameworkManager
import com.syvonix.lib.applet.framework.FrameworkManagerSync
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.DomainCrtListResp
import com.syvonix.lib.applet.rest.model.DomainCrtReq
import com.syvonix.lib.applet.rest.model.ValidateDomainCrtValue
import com.syvonix.lib.applet.rest.model.getResponseError
import com.syvonix.lib.applet.sign.api.ApiServiceProvider
import com.syvonix.lib.applet.appinfo.FinAppDownloader
import com.syvonix.lib.applet.appinfo.FinAppInfoManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.syvonix.lib.applet.utils.HashUtils
import java.io.File

/**
 * Abstract base for download-phase states; the activity, app info and event callback it receives
 * feed the lazy managers below.
 */
abstract class FinAppletDownloadState(
    activity: FinAppHomeActivity,
    override val appInfo: FinAppInfo,
    val finAppletEventCallback: IFinAppletEventCallback
) :
    AbsFinAppletState(activity) {

    private val application by lazy {
        activity.application
    }

    /**
     * A getter, not a cached field, so each access asks StoreManager.getInstance for the instance
     * tied to the application.
     */
    val storeManager: StoreManager
        get() = StoreManager.getInstance(activity.application)

    val appletStore: AppletStore
        get() = storeManager.appletStore

    val finAppInfoManager by lazy {
        FinAppInfoManager(application, finAppConfig, finStoreConfig)
    }

    /**
     * Read through the activity's container on every access, so it follows whatever applet manager
     * the container holds at that moment.
     */
    val finAppDownloader: FinAppDownloader
        get() = activity.finAppletContainer.getAppletManager().getDownloader()

    /**
     * Both managers are created on first use from the same application, configs and event
     * callback, so each state holds at most one of each.
     */
    val frameworkManager by lazy {
        FrameworkManager(application, finAppConfig, finStoreConfig, finAppletEventCallback)
    }
    val frameworkManagerSync by lazy {
        FrameworkManagerSync(application, finAppConfig, finStoreConfig, finAppletEventCallback)
    }

    /**
     * Only applets whose type is exactly "release" are written to the store and recorded as used;
     * any other type is skipped without notice.
     */
    fun saveApplet(applet: FinApplet) {
        if (applet.appletType == "release") {
            appletStore.save(applet)
            storeManager.usedAppletStore.recordUsage(applet)
        }
    }

    /** The applet is one the user used now. */
    fun addUsedApplet(applet: FinApplet) {
        storeManager.usedAppletStore.recordUsage(applet)
    }

    /**
     * Starts the applet with the fetched info and then dismisses the loading view once
     * updateFinAppInfo has posted its UI work.
     */
    fun onGetAppletInfoSuccess(finAppInfo: FinAppInfo) {
        updateFinAppInfo(finAppInfo) {
            loadingState.dismiss()
        }
    }

    fun deleteOldApplet(newApplet: FinApplet?) {
        finAppDownloader.deleteOldApplet(newApplet)
    }

    fun onGetAppletInfoFailure(title: String, message: String) {
        loadingState.updateState(false, title, message)
    }

    /**
     * The default starts the container with the downloaded info and then clears the loading state;
     * subclasses may replace or extend this.
     */
    open fun onDownloadAppletSuccess(finAppInfo: FinAppInfo) {
        finAppletContainer.startApplet(
            finAppInfo
        )
        loadingState.updateState(false)
    }

    fun onSubpackagesLoad(finAppInfo: FinAppInfo) {
        updateFinAppInfo(finAppInfo) {
            loadingState.updateState(false, false)
        }
    }

    /**
     * Unlike onGetAppletInfoFailure, which only updates the loading text, this switches to the
     * error state.
     */
    open fun onDownloadAppletFailure(title: String, message: String) {
        loadingState.showErrorState(false, title, message)
    }

    /**
     * Starts the applet, posts a container reset and a state change to the UI thread, then runs
     * action on the calling thread. Off the UI thread, action may therefore run before the posted
     * block.
     */
    fun updateFinAppInfo(finAppInfo: FinAppInfo, action: () -> Unit) {
        finAppletContainer.startApplet(
            finAppInfo
        )
        activity.runOnUiThread {
            finAppletContainer.resetContainer()
            finAppletContainer.finishLoading()
            // The second argument is true only when the container did not start, so isStarted()
            // returning false gives changeState(false, true).
            stateController.changeState(
                false,
                !finAppletContainer.isStarted()
            )
        }
        action()
    }

    /**
     * Sends the stored certificate hashes for organId to the server, then merges the server's
     * answer into the store and syncs the container; this runs asynchronously through enqueue.
     */
    fun getDomainCrts(organId: String) {
        val domainCrtStore = storeManager.getDomainCrtStore(organId)
        // Keys are domains (empty when null) and values pair the certificate hash with its expiry
        // flag. Duplicate domains keep the last entry because toMap overwrites, and a null store
        // list sends a null map.
        val crts = domainCrtStore.crts?.map {
            it.domain.orEmpty() to ValidateDomainCrtValue(HashUtils.hash(it.crt).orEmpty(), it.expired)
        }?.toMap()
        FinAppTrace.d("DownloadState", "getDomainCrts \r\n $crts")

        val apiService = ApiServiceProvider.getInstance()

        val body = DomainCrtReq(organId, crts)
        // The body is signed with the SDK secret and crypt type, and the store config goes along
        // as JSON.
        body.generateSign(finStoreConfig.sdkSecret, finStoreConfig.cryptType)
        apiService.updateDomainCrts(gSon.toJson(finStoreConfig), body)
            .enqueue(object : Callback<ApiResponse<String>> {
                // A network failure is only logged; the store and the container stay unchanged.
                override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
                    FinAppTrace.d("RestUtil", "request onFailure:${t.localizedMessage}")
                    FinAppTrace.e("DownloadState", "getDomainCrts ${t.localizedMessage}")
                }

                override fun onResponse(
                    call: Call<ApiResponse<String>>,
                    response: Response<ApiResponse<String>>
                ) {
                    // For a non-2xx reply, the server's non-blank error field is logged, falling
                    // back to the raw error body text.
                    if (!response.isSuccessful()) {
                        FinAppTrace.d("RestUtil", "response is not successful:$response")
                        val errorString = response.errorBody()?.string()
                        val responseError = errorString.getResponseError()
                        FinAppTrace.e(
                            "DownloadState",
                            "getDomainCrts ${Throwable(responseError?.error?.takeIf { it.isNotBlank() } ?: errorString).localizedMessage}"
                        )
                        return
                    }
                    val body = response.body() as ApiResponse<String>
                    FinAppTrace.d("DownloadState", "getDomainCrts \r\n $body")
                    val originData = body.data
                    // A blank payload means there is nothing to merge, so no sync happens either.
                    if (originData.isNullOrBlank()) {
                        return
                    }
                    val length = originData.length
                    val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()

                    // Tries the SMx decoder first and falls back to the plain decoder when it
                    // yields null or blank; if both yield nothing, the reply is dropped.
                    val data = (licenseService.decodeKeyBySMx(originData, length)?.takeIf { it.isNotBlank() }
                        ?: licenseService.decodeKey(originData, length))?.takeIf { it.isNotBlank() } ?: return

                    // A JSON parse error is printed and ends this block, so neither the store nor
                    // the container is touched.
                    run {
                        val tRegionResp = try {
                            gSon.fromJson(data, DomainCrtListResp::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        } ?: return@run
                        // Missing fields become empty strings and expired defaults to false. An
                        // entry with a blank certificate deletes its domain from the store; any
                        // other entry updates it.
                        tRegionResp.domains?.map {
                            DomainCrt(
                                organId,
                                it.domain.orEmpty(),
                                it.crt.orEmpty(),
                                it.expired ?: false
                            )
                        }?.forEach {
                            if (it.crt.isNullOrBlank()) {
                                domainCrtStore.deleteSingle(it.domain)
                            } else {
                                domainCrtStore.update(it)
                            }
                        }
                        // Reached after any successful parse, even when domains is null, so the
                        // container is refreshed from the store.
                        syncDomainCrts(organId)
                    }
                }
            })
    }

    private fun syncDomainCrts(organId: String) {
            val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
            val crts = storeManager.getDomainCrtStore(organId).crts?.map {
                it.deepCopy().apply {
                    domain = domain.orEmpty().removePrefix("http://").removePrefix("https://")
                        .substringBefore("/").substringBefore(":")
                        .substringBefore("：")
                    val crtStr = this.crt.orEmpty()
                    val length = crtStr.length
                    crt = licenseService.decodeKey(crtStr, length)?.takeIf { it.isNotBlank() }
                        ?: licenseService.decodeKeyBySMx(crtStr, length)
                }
            }.orEmpty()
            FinAppTrace.d("DownloadState", "syncDomainCrts \r\n $crts")
            finAppletContainer.updateDomainCrts(organId, crts)
    }

    /**
     * Does nothing when the store is already empty; otherwise it deletes every row and pushes the
     * now-empty list to the container.
     */
    fun clearDomainCrts(organId: String) {

        val domainCrtStore = storeManager.getDomainCrtStore(organId)
        val crts = domainCrtStore.crts
        FinAppTrace.d("DownloadState", "clearDomainCrts $crts")
        if (crts.isNullOrEmpty()) {
            return
        }
        domainCrtStore.deleteAll()

        syncDomainCrts(organId)
    }

    /**
     * Picks the package holding the start page: the leading slash is removed and
     * UrlUtils.extractHtmlName is applied, and the first package with a page of the same extracted
     * name wins. The main package is the one named "__APP__".
     */
    fun downloadSubpackage(
        finApplet: FinApplet,
        startParams: FinAppInfo.StartParams?,
        callback: FinCallback<File>
    ) {
        val packages = finApplet.packages
        val mainPackage = packages?.firstOrNull { it?.name == "__APP__" }
        val startPageName = startParams?.pageURL?.removePrefix("/")?.let { UrlUtils.extractHtmlName(it) }
        val pageTargetPackage = if (startPageName.isNullOrBlank()) {
            null
        } else {
            packages?.firstOrNull { p -> p?.pages?.any { UrlUtils.extractHtmlName(it) == startPageName } == true }
        }
        // 启动页面不在任何分包中时只下载主包
        val targetPackage = pageTargetPackage
        // When the start page is missing or matches no package, the main package is fetched, or
        // error -1 is reported when there is no main package.
        if (targetPackage == null) {
            if (mainPackage == null) {
                callback.onError(
                    -1,
                    "No subpackage found"
                )
            } else {
                finAppDownloader.downloadSubpackage(
                    finApplet,
                    mainPackage,
                    callback
                )
            }
            return
        }
        // independent must be exactly true; null counts as a normal subpackage.
        if (targetPackage.independent == true) {
            // 启动页面是独立分包
            finAppDownloader.downloadSubpackage(
                finApplet,
                targetPackage,
                callback
            )
        } else {

            if (mainPackage == null) {
                // 没有主包
                finAppDownloader.downloadSubpackage(
                    finApplet,
                    targetPackage,
                    callback
                )
                return
            }

            // 启动页面是普通分包，先下载主包，再下载普通分包
            finAppDownloader.downloadSubpackage(
                finApplet,
                mainPackage,
                object : FinSimpleCallback<File>() {
                    // The target package is requested only after the main package succeeds, and
                    // its result goes straight to the caller's callback, so the caller gets one
                    // result for the pair.
                    override fun onSuccess(result: File) {
                        finAppDownloader.downloadSubpackage(
                            finApplet,
                            targetPackage,
                            callback
                        )

                    }

                    // When the main package fails, its error goes to the caller's callback and the
                    // target package is not fetched.
                    override fun onError(code: Int, msg: String?) {
                        callback.onError(code, msg)
                    }
                })
        }
    }

    /**
     * Forwards both ids through the activity's AIDL server API. Any exception from the remote call
     * is printed and swallowed, and the block returns null.
     */
    fun updateAppletId(codeId: String, appId: String) {
        activity.invokeAidlServerApi("updateAppletId") {
            try {
                this.updateAppletId(codeId, appId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            null
        }
    }

    companion object

}
