package com.syvonix.lib.applet.ipc

import android.content.Context
import android.content.Intent
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.gray.GrayVersionManager
import com.syvonix.lib.applet.main.FinAppBaseActivity
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.StartAppletDecryptInfo
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.store.ApiErrorHandler
import com.syvonix.lib.applet.modules.store.ErrorDialogHandler
import kotlin.jvm.internal.Ref

/**
 * Starts an applet that passed the store's checks: its FinAppInfo goes to FinAppHomeActivity,
 * which runs in the applet process (":FinApp") and loads it there.
 */
object AppletProcessLauncher {

    fun launchApp(
        context: Context,
        appId: String,
        appType: String,
        sequence: Int?,
        startParams: FinAppInfo.StartParams?,
        fromAppId: String?,
        mopQrCodeSign: String?,
        isFromManager: Boolean,
        finStoreConfig: FinStoreConfig,
        startTime: Long
    ) {
        val info = FinAppInfo()
        info.appId = appId
        info.appType = appType
        // A missing sequence becomes 0.
        info.sequence = sequence ?: 0
        info.startParams = startParams
        info.fromAppId = fromAppId
        info.isFromManager = isFromManager
        info.finStoreConfig = finStoreConfig
        info.startTime = startTime
        // a release gets its info (version, package URL and md5, framework) from its store first
        val infoManager = FinAppClient.getAppletApiManager().getAppletStore(finStoreConfig.apiServer)?.finAppInfoManager
        // Other types, or no store for this api server, start with only the values passed in.
        if (appType != "release" || infoManager == null) return start(context, info)
        val appIdRef = Ref.ObjectRef<String>().apply { element = appId }
        // On success the store's values replace these, sequence included. On failure the error
        // handler gets the error and the applet does not start.
        infoManager.getGrayAppletVersion(appId, appType, sequence, null, GrayVersionManager.INSTANCE.getGrayVersionConfigs(appId), { applet ->
            info.codeId = applet.codeId
            info.appTitle = applet.name
            info.appVersion = applet.version
            info.sequence = applet.sequence
            info.isGrayVersion = applet.inGrayRelease
            info.groupId = applet.groupId
            info.frameworkVersion = applet.frameworkVersion
            info.url = applet.url
            info.md5 = applet.fileMd5
            info.packages = applet.packages
            start(context, info)
        }, ApiErrorHandler(ErrorDialogHandler(appIdRef, context), context))
    }

    fun launchDevelopmentApp(context: Context, info: StartAppletDecryptInfo, fromAppId: String?, finStoreConfig: FinStoreConfig, startTime: Long) =
        start(context, toFinAppInfo(info, "development", fromAppId, finStoreConfig, startTime))

    fun launchTemporaryApp(context: Context, info: StartAppletDecryptInfo, fromAppId: String?, finStoreConfig: FinStoreConfig, startTime: Long) =
        start(context, toFinAppInfo(info, info.type ?: "temporary", fromAppId, finStoreConfig, startTime))

    fun launchTrialApp(context: Context, info: StartAppletDecryptInfo, fromAppId: String?, finStoreConfig: FinStoreConfig, startTime: Long) =
        start(context, toFinAppInfo(info, "trial", fromAppId, finStoreConfig, startTime))

    /** The info is complete already (the host made it), so it goes as it is. */
    fun launchTrialAppDirectly(context: Context, finAppInfo: FinAppInfo) = start(context, finAppInfo)

    /**
     * These infos carry no version, URL, md5 or packages; only ids, sequence and start data are
     * set.
     */
    private fun toFinAppInfo(
        info: StartAppletDecryptInfo,
        appType: String,
        fromAppId: String?,
        finStoreConfig: FinStoreConfig,
        startTime: Long
    ): FinAppInfo {
        val finAppInfo = FinAppInfo()
        finAppInfo.appId = info.appId
        finAppInfo.codeId = info.codeId
        finAppInfo.appType = appType
        finAppInfo.sequence = info.sequence ?: 0
        finAppInfo.startParams = info.startParams
        finAppInfo.fromAppId = fromAppId
        finAppInfo.isFromManager = info.isFromManager
        finAppInfo.finStoreConfig = finStoreConfig
        finAppInfo.startTime = startTime
        return finAppInfo
    }

    private fun start(context: Context, finAppInfo: FinAppInfo) {
        // Info and config travel as JSON strings. NEW_TASK lets a context that is not an activity
        // start the screen.
        val intent = Intent(context, FinAppHomeActivity::class.java)
            .putExtra(FinAppBaseActivity.EXTRA_FIN_APP_INFO, gSon.toJson(finAppInfo))
            .putExtra(FinAppBaseActivity.EXTRA_FIN_APP_CONFIG, gSon.toJson(FinAppClient.finAppConfig))
            .putExtra(FinAppBaseActivity.EXTRA_SESSION_ID, FinAppAidlServer.sessionId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
