/*
 * Starts applets of several types and keeps local applet copies current for one API server. Each
 * start request first passes a license check, an API URL check and a non-blank id check, then goes
 * to the process launcher, or, for trial starts that do not come from the manager, through an
 * applet-info request first. The collaborators are built lazily from the three constructor values,
 * and the license config and private reporter callback are set up once at construction. A daily
 * Wi-Fi-only batch request asks the server about recently used applets and passes the answer to a
 * handler built with this store. intervalCheckForUpdate compares a server applet with the stored
 * copy and downloads a whole package or its subpackages; offline preloading unzips an archive into
 * the cache directory and finishes in callbacks.
 */
package com.syvonix.lib.applet.modules.store

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.filestore.StoreManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.ipc.AppletProcessLauncher
import com.syvonix.lib.applet.model.StartAppletDecryptInfo
import com.syvonix.lib.applet.modules.common.LicenseConfigManager
import com.syvonix.lib.applet.modules.common.NetworkUtils
import com.syvonix.lib.applet.modules.common.eventRecorder
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.ext.numberValue
import com.syvonix.lib.applet.modules.ext.toastOnUiThread
import com.syvonix.lib.applet.modules.framework.FrameworkManager
import com.syvonix.lib.applet.gray.GrayVersionManager
import com.syvonix.lib.applet.modules.report.CommonReporter
import com.syvonix.lib.applet.modules.report.PrivateReporter
import com.syvonix.lib.applet.network.api.Rest
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.EncryptInfo
import com.syvonix.lib.applet.rest.model.Exp
import com.syvonix.lib.applet.rest.model.FrameworkInfo
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReq
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReqListItem
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchResp
import com.syvonix.lib.applet.rest.model.getResponseError
import com.syvonix.lib.applet.appinfo.FinAppDownloader
import com.syvonix.lib.applet.appinfo.FinAppInfoManager
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.utils.PrefDelegate
import com.syvonix.lib.applet.utils.ZipUtil
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref

internal class AppletStoreImpl(
    override val application: Application,
    override val finAppConfig: FinAppConfig,
    override val finStoreConfig: FinStoreConfig
) : AppletStore {

    /**
     * Created on first access, like the other lazy members below; it receives this store.
     */
    override val privateReporter: PrivateReporter by lazy {
        PrivateReporter(application, finAppConfig, this)
    }

    override val commonReporter: CommonReporter by lazy {
        CommonReporter(application, finAppConfig, this)
    }

    override val finAppInfoManager: FinAppInfoManager by lazy {
        FinAppInfoManager(application, finAppConfig, finStoreConfig)
    }

    override val finAppDownloader: FinAppDownloader by lazy {
        FinAppDownloader(application, finAppConfig, finStoreConfig)
    }

    override val frameworkManager: FrameworkManager by lazy {
        FrameworkManager(application, finAppConfig, finStoreConfig)
    }

    override val licenseConfigManager: LicenseConfigManager by lazy {
        LicenseConfigManager(application, finStoreConfig)
    }

    /**
     * Delegated to PrefDelegate under a key prefixed with the API server, so stores for different
     * servers keep separate timestamps; the default 0L makes intervalCheckForUpdates skip its
     * 24-hour gate.
     */
    override var lastIntervalCheckForUpdatesTime: Long by PrefDelegate(
        application, "${finStoreConfig.apiServer}_lastIntervalCheckForUpdatesTime",
        0L
    )

    /**
     * Runs after the property initializers above, and touching licenseConfigManager and
     * privateReporter here forces both lazy values to be created at construction instead of on
     * first use.
     */
    init {
        licenseConfigManager.loadConfig()
        privateReporter.addCallback()
    }

    /**
     * Looked up through getInstance on every access rather than held in a field.
     */
    override val storeManager: StoreManager
        get() = StoreManager.getInstance(application)

    /**
     * Trial start outside the manager: validates, opens the type info screen, builds a FinAppInfo,
     * and lets AppletInfoUpdater or ApiErrorHandler continue once the applet info request for the
     * codeId answers.
     */
    private fun startTrialApp(context: Context, info: StartAppletDecryptInfo, fromAppId: String?) {
        // held in a Ref so that the callbacks below share the same appId
        val appIdRef = Ref.ObjectRef<String>()
        appIdRef.element = info.appId.orEmpty()
        val codeId = info.codeId.orEmpty()
        val sequence = info.sequence.numberValue(-1)

        // The id that must be non-blank is the codeId, so an empty codeId fails with the code-id
        // message even when appId is set; checkValidity has already toasted and reported by the
        // time this returns false.
        if (!checkValidity(context, appIdRef.element, codeId, sequence, "trial", R.string.fin_applet_code_id_is_invalid)) {
            return
        }

        FinAppletTypeInfoActivity.start(context, "trial")
        val finAppInfo = FinAppInfo().apply {
            this.appId = appIdRef.element
            this.codeId = codeId
            this.fromAppId = fromAppId
            finStoreConfig = this@AppletStoreImpl.finStoreConfig
            appType = "trial"
            startParams = info.startParams
            cryptInfo = info.mopQrCodeSign
            isFromManager = info.isFromManager
        }
        // The same failure handler serves the offline case below and the API error path, so both
        // failures are shown the same way for this appId.
        val doOnFailCallback = ErrorDialogHandler(appIdRef, context)
        // Checked only after the type info screen has been started, so the offline failure appears
        // on top of that screen.
        if (!NetworkUtils.isNetworkConnected(context)) {
            val title = context.getString(R.string.fin_applet_network_is_not_connected)
            val message = context.getString(R.string.fin_applet_check_network_then_start_applet)
            doOnFailCallback(title, message, true)
            return
        }

        // The signature falls back to an empty string when absent; report below is called once
        // this call returns, whatever the callbacks later receive.
        finAppInfoManager.getAppletInfo(
            codeId,
            "trial",
            info.mopQrCodeSign.orEmpty(),
            null,
            AppletInfoUpdater(
                appIdRef,
                finAppInfo,
                codeId,
                context
            ),
            ApiErrorHandler(doOnFailCallback, context)
        )

        commonReporter.report()
    }

    // type == development
    private fun startDevelopmentAppFromManager(context: Context, info: StartAppletDecryptInfo, fromAppId: String?) {
        val appId = info.appId.orEmpty()
        val codeId = info.codeId.orEmpty()
        // Taken before validation, so the start time the launcher receives includes the time of
        // the checks.
        val startTime = System.currentTimeMillis()
        val sequence = info.sequence.numberValue(-1)

        if (!checkValidity(context, appId, codeId, sequence, "development", R.string.fin_applet_code_id_is_invalid)) {
            return
        }
        AppletProcessLauncher.launchDevelopmentApp(context, info, fromAppId, finStoreConfig, startTime)
        commonReporter.report()
    }

    // type == temporary || type == remoteDebug
    private fun startTemporaryApp(context: Context, info: StartAppletDecryptInfo, fromAppId: String?) {
        val appId = info.appId.orEmpty()
        val codeId = info.codeId.orEmpty()
        val startTime = System.currentTimeMillis()
        val sequence = info.sequence.numberValue(-1)

        if (!checkValidity(context, appId, codeId, sequence, "temporary", R.string.fin_applet_code_id_is_invalid)) {
            return
        }
        AppletProcessLauncher.launchTemporaryApp(context, info, fromAppId, finStoreConfig, startTime)
        commonReporter.report()
    }

    /**
     * Manager-initiated trial start: skips the info request done in startTrialApp and hands the
     * decrypted info straight to the launcher.
     */
    private fun startTrialAppFromManager(context: Context, info: StartAppletDecryptInfo, fromAppId: String?) {
        val appId = info.appId.orEmpty()
        val codeId = info.codeId.orEmpty()
        val startTime = System.currentTimeMillis()
        val sequence = info.sequence.numberValue(-1)

        if (!checkValidity(context, appId, codeId, sequence, "trial", R.string.fin_applet_code_id_is_invalid)) {
            return
        }
        AppletProcessLauncher.launchTrialApp(context, info, fromAppId, finStoreConfig, startTime)
        commonReporter.report()
    }

    /**
     * Dispatches on the decrypted type; a null type becomes "" and so falls into the invalid-type
     * branch. For example, type "remoteDebug" goes to startTemporaryApp, whose checks report the
     * type as "temporary".
     */
    override fun startApp(context: Context, startAppletDecryptInfo: StartAppletDecryptInfo, fromAppId: String?) {
        val appId = startAppletDecryptInfo.appId.orEmpty()
        val sequence = startAppletDecryptInfo.sequence.numberValue(-1)
        val appType = startAppletDecryptInfo.type.orEmpty()
        when (appType) {
            "release" -> {
                // Release starts pass a null sequence and null as fromAppId, ignoring the caller's
                // value.
                startApp(
                    context,
                    appId,
                    "release",
                    null,
                    startAppletDecryptInfo.startParams,
                    fromAppId = null,
                    mopQrCodeSign = startAppletDecryptInfo.mopQrCodeSign,
                    isFromManager = startAppletDecryptInfo.isFromManager
                )
            }
            "trial" -> {
                if (!startAppletDecryptInfo.isFromManager) {
                    startTrialApp(context, startAppletDecryptInfo, fromAppId)
                } else {
                    startTrialAppFromManager(context, startAppletDecryptInfo, fromAppId)
                }
            }
            "development" -> {
                startDevelopmentAppFromManager(context, startAppletDecryptInfo, fromAppId)
            }
            "temporary", "remoteDebug" -> {
                startTemporaryApp(context, startAppletDecryptInfo, fromAppId)
            }
            "review" -> {
                // Unlike the release branch, review starts forward the decrypted sequence, with -1
                // standing in when it is absent.
                startApp(
                    context,
                    appId,
                    "review",
                    sequence,
                    startAppletDecryptInfo.startParams,
                    fromAppId = null,
                    mopQrCodeSign = startAppletDecryptInfo.mopQrCodeSign,
                    isFromManager = startAppletDecryptInfo.isFromManager
                )
            }
            else -> {
                // The start-fail event is recorded only for type "release", so an unknown type
                // only produces the toast and the manager callback.
                doOnAppletStartFail(context, appId, sequence, appType, R.string.fin_applet_app_type_is_invalid)
            }
        }
    }

    override fun startApp(
        context: Context,
        appId: String,
        appType: String,
        sequence: Int?,
        startParams: FinAppInfo.StartParams?,
        fromAppId: String?,
        mopQrCodeSign: String?,
        isFromManager: Boolean
    ) {
        val startTime = System.currentTimeMillis()

        // appId is both the reported id and the id that must be non-blank, so a blank appId fails
        // with the app-id message.
        if (!checkValidity(context, appId, appId, sequence.numberValue(-1), appType, R.string.fin_applet_app_id_is_invalid)) {
            return
        }
        AppletProcessLauncher.launchApp(
            context,
            appId,
            appType,
            sequence,
            startParams,
            fromAppId,
            mopQrCodeSign,
            isFromManager,
            finStoreConfig,
            startTime
        )

        commonReporter.report()
    }

    @SuppressLint("StaticFieldLeak")
    override fun intervalCheckForUpdates() {
        if (!NetworkUtils.isWifiConnected(application)) {
            FinAppTrace.d(TAG, "intervalCheckForUpdates current network is not WiFi")
            return
        }

        // 24 * 60 * 60 * 1000 is 86,400,000 ms. For example, a check 10 hours ago gives
        // 36,000,000, which is below the limit, so the method returns; a stored 0 skips this gate
        // entirely.
        if (lastIntervalCheckForUpdatesTime > 0) {
            val interval = System.currentTimeMillis() - lastIntervalCheckForUpdatesTime
            if (interval < 24 * 60 * 60 * 1000) {
                FinAppTrace.d(TAG, "intervalCheckForUpdates : $interval")
                return
            }
        }

        val apiServer = finStoreConfig.apiServer
        var usedApplets = FinAppClient.getAppletApiManager().getUsedApplets()
        // Keeps only applets from this store's server, then the first appletIntervalUpdateLimit of
        // them in the order getUsedApplets returns; take throws on a negative limit.
        usedApplets = usedApplets.filterTo(mutableListOf()) { it.apiUrl == apiServer }
        usedApplets = usedApplets.take(finAppConfig.appletIntervalUpdateLimit)
        if (usedApplets.isEmpty()) {
            FinAppTrace.d(TAG, "intervalCheckForUpdates usedApplets is empty")
            return
        }

        val callback = GrayAppletsInfoHandler(
            this,
            apiServer
        )

        // Sent only on the encrypted path and compared with the uuid in the decrypted reply, tying
        // the reply to this request.
        val uuid = UUID.randomUUID().toString()
        if (finStoreConfig.encryptServerData) {
            val service = Rest.getHttpsCApiService()
            val configInfo = gSon.toJson(finStoreConfig)
            val items = usedApplets.map {
                GrayAppletVersionBatchReqListItem(
                    it.id,
                    GrayVersionManager.INSTANCE.getGrayVersionConfigs(it.id)
                )
            }
            // Each item pairs an applet id with its current gray version configs from
            // GrayVersionManager.
            val data = GrayAppletVersionBatchReq(
                items,
                Exp()
            )
            // Set before generateSignV2 is called.
            data.uuid = uuid
            data.generateSignV2(finStoreConfig.sdkSecret, finStoreConfig.cryptType)
            service.grayAppletVersionBatchEncrypted(configInfo, data).enqueue(object : Callback<ApiResponse<EncryptInfo<GrayAppletVersionBatchResp>>> {
                override fun onFailure(
                    call: Call<ApiResponse<EncryptInfo<GrayAppletVersionBatchResp>>>,
                    t: Throwable
                ) {
                    FinAppTrace.d("RestUtil", "request onFailure:${t.localizedMessage}")
                    FinAppTrace.e(TAG, t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ApiResponse<EncryptInfo<GrayAppletVersionBatchResp>>>,
                    response: Response<ApiResponse<EncryptInfo<GrayAppletVersionBatchResp>>>
                ) {
                    if (response.isSuccessful()) {
                        val encryptInfo = (response.body() as ApiResponse<EncryptInfo<GrayAppletVersionBatchResp>>).data
                        // A response without data gives a null decryptInfo.
                        val decryptInfo = if (encryptInfo != null) {
                            encryptInfo.decryptInfo(
                                finStoreConfig.sdkSecret,
                                GrayAppletVersionBatchResp::class.java
                            )
                        } else {
                            null
                        }
                        // When decryption yields null, decryptInfo?.uuid is null and cannot equal
                        // the non-null uuid, so a missing payload is logged the same way as a
                        // mismatched uuid.
                        if (decryptInfo?.uuid == uuid) {
                            callback.handleAppletsInfo(decryptInfo?.data as GrayAppletVersionBatchResp)
                        } else {
                            FinAppTrace.e(TAG, "intervalCheckForUpdates，uuid校验失败")
                        }
                    } else {
                        FinAppTrace.d("RestUtil", "response is not successful:$response")
                        // errorBody().string() consumes the body, so it is read once and reused
                        // below.
                        val errorBody = response.errorBody()?.string()
                        // Prefers a non-blank error field parsed from the body and otherwise logs
                        // the raw body text, which may itself be null.
                        val errorMessage = errorBody.getResponseError()?.error?.takeIf { it.isNotBlank() } ?: errorBody
                        FinAppTrace.e(
                            TAG,
                            Throwable(errorMessage).localizedMessage
                        )
                    }
                }
            })
        } else {
            // The plain path signs with generateSign instead of generateSignV2, sends no uuid, and
            // leaves the reply to GrayVersionRequestCallback wrapping the same handler.
            val service = Rest.getHttpsService()
            val configInfo = gSon.toJson(finStoreConfig)
            val items = usedApplets.map {
                GrayAppletVersionBatchReqListItem(
                    it.id,
                    GrayVersionManager.INSTANCE.getGrayVersionConfigs(it.id)
                )
            }
            val data = GrayAppletVersionBatchReq(
                items,
                Exp()
            )
            data.generateSign(finStoreConfig.sdkSecret, finStoreConfig.cryptType)
            service.grayAppletVersionBatch(configInfo, data).enqueue(GrayVersionRequestCallback(callback))
        }
    }

    /**
     * Sets startTime on the caller's FinAppInfo before validation, so the object is changed even
     * when the checks fail.
     */
    override fun startTrialAppDirectly(context: Context, finAppInfo: FinAppInfo) {
        val appId = finAppInfo.appId.orEmpty()
        val codeId = finAppInfo.codeId.orEmpty()
        val sequence = finAppInfo.sequence.numberValue(-1)
        finAppInfo.startTime = System.currentTimeMillis()

        if (!checkValidity(context, appId, codeId, sequence, "trial", R.string.fin_applet_code_id_is_invalid)) {
            return
        }

        AppletProcessLauncher.launchTrialAppDirectly(context, finAppInfo)
        commonReporter.report()
    }

    /**
     * Checks in a fixed order: license, then license API URL, then a non-blank id. The first
     * failure toasts, reports and returns false, so at most one failure message appears per start.
     */
    private fun checkValidity(context: Context, appletId: String, id: String, sequence: Int, appType: String, @StringRes invalidIdRes: Int): Boolean {
        val checkLicense = FinAppClient.checkLicense()
        if (!checkLicense) {
            doOnAppletStartFail(context, appletId, sequence.numberValue(-1), appType, R.string.fin_applet_app_key_is_invalid)
            return false
        }
        if (!licenseConfigManager.isApiUrlValid()) {
            doOnAppletStartFail(context, appletId, sequence.numberValue(-1), appType, R.string.fin_applet_license_api_url_is_invalid)
            return false
        }
        if (id.isBlank()) {
            doOnAppletStartFail(context, appletId, sequence.numberValue(-1), appType, invalidIdRes)
            return false
        }
        return true
    }

    /**
     * Only release applets are stored and have their usage recorded; other types return without
     * touching the stores.
     */
    internal fun saveApplet(applet: FinApplet) {
        if (applet.appletType != "release") {
            return
        }
        storeManager.appletStore.save(applet)
        storeManager.usedAppletStore.recordUsage(applet)
    }

    /**
     * Returns the stored applet only when it is usable. A whole-package copy needs a framework
     * version and an existing file whose path contains "appId/appType" and ends with "appId.zip";
     * for appId "a1" and type "release", ".../a1/release/a1.zip" qualifies. A subpackaged copy
     * needs only a framework version.
     */
    private fun getDownloadedApplet(appId: String?, appType: String?): FinApplet? {
        if (appId.isNullOrBlank() || appType.isNullOrBlank()) {
            return null
        }
        val downloadedApplet = storeManager.appletStore.getAppletById(appId)
        if (downloadedApplet != null) {
            if (downloadedApplet.packages.isNullOrEmpty()) {
                val path = downloadedApplet.path
                if (!path.isNullOrEmpty() &&
                    downloadedApplet.frameworkVersion != null &&
                    path.contains("$appId/$appType") &&
                    path.endsWith("$appId.zip") &&
                    File(path).exists()
                ) {
                    return downloadedApplet
                }
                return null
            } else {
                if (downloadedApplet.frameworkVersion != null) {
                    return downloadedApplet
                }
            }
        }
        return null
    }

    /**
     * Shows the message, records a start-fail event with empty version, framework and organ
     * fields, and tells finAppManager if one is set.
     */
    private fun doOnAppletStartFail(context: Context, appletId: String, appletSequence: Int, appType: String, @StringRes desc: Int) {
        val errMsg = context.getString(desc)
        context.toastOnUiThread(errMsg)
        recordAppletStartFailEvent(appletId, "", appletSequence, appType, false, "", "", finStoreConfig.apiServer, errMsg)
        FinAppClient.finAppManager?.onAppletLoadFail(appletId, errMsg)
    }

    private fun recordAppletStartFailEvent(
        appletId: String,
        appletVersion: String,
        appletSequence: Int,
        appType: String,
        isGrayVersion: Boolean,
        frameworkVersion: String,
        organId: String,
        apiUrl: String,
        desc: String
    ) {
        if (appType != "release") {
            return
        }
        eventRecorder.recordAppletStartFailEvent(
            appletId,
            appletVersion,
            appletSequence,
            isGrayVersion,
            frameworkVersion,
            organId,
            apiUrl,
            desc,
            System.currentTimeMillis()
        )
    }

    /**
     * Unzips an offline framework archive into the cache and finishes through
     * PreloadFrameworkCallback; a missing file reports onError(0, "") right away.
     */
    override fun preloadFramework(context: Context, offlineLibraryPath: String, callback: FinCallback<String>) {
        val zipFile = File(offlineLibraryPath)
        if (!zipFile.exists()) {
            Log.e(TAG, "preloadFramework zip path don't exist")
            callback.onError(0, "")
            return
        }
        val cacheDirectory = context.cacheDir
        // Dots in the archive name become underscores, so "framework-1.2.zip" unzips into
        // cacheDir/offline/framework-1_2.
        val workingRoot = cacheDirectory.absolutePath + "/offline/" + zipFile.nameWithoutExtension.replace(".", "_")
        Log.d(TAG, "preloadFramework,$offlineLibraryPath,$workingRoot")
        ZipUtil.unzip(offlineLibraryPath, workingRoot, FileUtils.getZipPassword("miniprogramframework"), callback = PreloadFrameworkCallback(this, workingRoot, callback))
    }

    /**
     * Preloads only when no applet with this id is stored; otherwise it reports success at once
     * without unzipping. The archive is treated as a release applet and its zip password is keyed
     * by the appId.
     */
    override fun preloadApplet(
        context: Context,
        appId: String,
        frameworkVersion: String,
        offlineAppletPath: String,
        callback: FinCallback<String>
    ) {
        if (storeManager.appletStore.getAppletById(appId) == null) {
            FinAppTrace.d(TAG, "preload applet")
            val zipFile = File(offlineAppletPath)
            if (!zipFile.exists()) {
                Log.e(TAG, "preload zip path don't exist")
                callback.onError(0, "")
                return
            }
            val cacheDirectory = context.cacheDir
            val workingRoot = cacheDirectory.absolutePath + "/offline/" + zipFile.nameWithoutExtension.replace(".", "_")
            Log.d(TAG, "preloadApplet,$offlineAppletPath,$workingRoot")
            ZipUtil.unzip(offlineAppletPath, workingRoot, FileUtils.getZipPassword("miniprogram$appId"), callback = PreloadAppletCallback(this, workingRoot, "release", frameworkVersion, appId, context, callback))
        } else {
            Log.d(TAG, "applet exist")
            callback.onSuccess("")
        }
    }

    /**
     * Decides whether a server applet needs downloading and starts the download. With no usable
     * local copy it proceeds only when framework info is given; with a local copy it proceeds only
     * when the comparison below finds a difference.
     */
    internal fun intervalCheckForUpdate(applet: FinApplet, info: FrameworkInfo?) {
        val appId = applet.id
        val downloadedApplet = getDownloadedApplet(appId, applet.appletType)
        if (downloadedApplet == null) {
            if (info == null) {
                FinAppTrace.d(TAG, "intervalCheckForUpdates there is no downloaded applet and frameworkInfo is null")
                return
            }
        } else {
            // For a whole-package copy: a switch to subpackages or a changed version or sequence
            // triggers an update, and so does an MD5 differing from the server's or from the file
            // on disk. For example, equal versions and equal stored MD5 still update if the zip on
            // disk now hashes differently.
            val needUpdate = if (downloadedApplet.packages.isNullOrEmpty()) {
                when {
                    !applet.packages.isNullOrEmpty() ||
                        downloadedApplet.version != applet.version ||
                        downloadedApplet.sequence != applet.sequence -> true
                    (downloadedApplet.fileMd5 ?: "") != applet.fileMd5 ||
                        downloadedApplet.fileMd5 != HashUtils.getFileMd5(File(downloadedApplet.path)) -> true
                    else -> false
                }
            } else {
                // For a subpackaged copy: a switch back to a whole package, or a changed version,
                // sequence or stored MD5 triggers an update; no file on disk is hashed here.
                when {
                    applet.packages.isNullOrEmpty() ||
                        downloadedApplet.version != applet.version || downloadedApplet.sequence != applet.sequence -> true
                    (downloadedApplet.fileMd5 ?: "") != applet.fileMd5 -> true
                    else -> false
                }
            }
            if (!needUpdate) {
                FinAppTrace.d(TAG, "intervalCheckForUpdates the applet already exists, it does not need to be updated, $appId")
                return
            }
        }

        // Checked after the comparison, so the disk hash above is computed even when not on Wi-Fi.
        if (!NetworkUtils.isWifiConnected(application)) {
            FinAppTrace.d(TAG, "intervalCheckForUpdates current network is not WiFi")
            return
        }
        val action = AppletUpdateAction(
            this,
            downloadedApplet,
            info,
            applet,
            appId
        )
        val packages = applet.packages
        // A whole package downloads once through AppletDownloadCallback. With subpackages,
        // updateApplet(null) runs first, then each subpackage downloads separately with its own
        // callback.
        if (packages.isNullOrEmpty()) {
            finAppDownloader.downloadApplet(
                applet,
                AppletDownloadCallback(
                    appId,
                    action
                )
            )
        } else {
            action.updateApplet(null)
            packages.forEach { pack ->
                finAppDownloader.downloadSubpackage(
                    applet,
                    pack,
                    SubpackageDownloadCallback(pack, this, applet, appId)
                )
            }
        }
    }

    companion object {
        private const val TAG = "FinStoreImpl"
    }

}
