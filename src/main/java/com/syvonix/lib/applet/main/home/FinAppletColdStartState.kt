/*
 * Runs an applet's cold start inside the home activity: onStart calls loadOnColdStart, which reads
 * the config and app info from the launching intent, sets up logging, inflates the layout and
 * builds the loading UI. It then either checks the session and registers broadcast receivers, or
 * hands an error carried by the intent to the API container, and in both cases registers the
 * process with the server over AIDL. State is shared through inherited presenter members such as
 * containerProxy, fafSdkConfig, finAppInfo, navigationBar and apiContainer, so the config and info
 * must be stored before any later step reads them.
 */
package com.syvonix.lib.applet.main.home

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.extensions.display.CookieJarManager
import com.syvonix.lib.applet.display.enableDisplayCutout
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.ipc.FinAppletProcessManager
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.appletloadinglayout.FinAppletDefaultLoadingPage
import com.syvonix.lib.applet.modules.appletloadinglayout.IFinAppletLoadingPage
import com.syvonix.lib.applet.modules.common.broadcastPermission
import com.syvonix.lib.applet.sdk.event.helper.AppEventHelper
import com.syvonix.lib.applet.utils.AppletStoreUtils
import com.syvonix.lib.applet.utils.NetworkStateListener
import com.syvonix.lib.applet.utils.ThemeUtils
import com.syvonix.xlog.XLogManager

/**
 * Applet冷启动的状态
 */
internal class FinAppletColdStartState(activity: FinAppHomeActivity) : BaseHomePresenter(activity) {

    private fun initLoadingPage() {
        // 由模块使用方自定义loadingPage
        val uiConfig = fafSdkConfig.uiConfig
        // With no custom class configured, the default loading page is used; a custom class needs
        // a public constructor taking a Context, or the reflective lookup here throws and nothing
        // catches it.
        val loadingPageCls = uiConfig?.loadingLayoutCls ?: FinAppletDefaultLoadingPage::class.java.name
        containerProxy.loadingPage = Class.forName(loadingPageCls).getConstructor(Context::class.java).newInstance(activity) as IFinAppletLoadingPage
        val loadingLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Inserted at child index 1 and filling the parent, so it sits above whatever occupies
        // index 0.
        mFinAppHomeLayoutProxy.addView(loadingPage, 1, loadingLayoutParams)
    }

    /**
     * The loading page must be created before the container is told to show it for cold boot; the
     * loading layout is then forced visible.
     */
    private fun initAndShowLoadingPage() {
        initLoadingPage()

        containerProxy.showLoadingPageForColdBoot()
        loadingPage.loadingLayout.visibility = View.VISIBLE
    }

    /**
     * While loading, the back button does not navigate: its listener only records a failed-back
     * statistic.
     */
    private fun initLoadingLayout() {
        navigationBar.show(false)
        // The second flag is the inverse of enableMenu, so a container with the menu enabled
        // passes false.
        navigationBar.enableDisplayMenuKey(false, !containerProxy.enableMenu())

        navigationBar.visibility = View.VISIBLE
        navigationBar.backClickListener = View.OnClickListener {
            containerProxy.statisticsNavigationBackFail()
        }

        // 深色模式下，默认 loading 页且开启自适应时按钮使用浅色样式
        if (ThemeUtils.getTheme(activity) == "dark") {
            val config = fafSdkConfig
            val uiConfig = config.uiConfig
            // Light buttons are used only when all three conditions hold: dark theme, auto-adapt
            // on, and the default loading page (no custom class); a custom page keeps the default
            // button style.
            if (uiConfig != null
                    && uiConfig.isAutoAdaptDarkMode
                    && uiConfig.loadingLayoutCls == null) {
                navigationBar.setButtonStyle("light")
            }
        }
    }

    /**
     * The float window, display cutout and theme mode are applied before the navigation bar and
     * loading page are built, so those views are created under the final theme.
     */
    private fun initUIOnCreate() {
        activity.configFloatWindow(mFinAppHomeLayoutProxy)
        activity.enableDisplayCutout()
        val appCompatDelegate = activity.delegate
        ThemeUtils.setMode(appCompatDelegate, fafSdkConfig.uiConfig)
        initLoadingLayout()

        initAndShowLoadingPage()

        containerProxy.updateMenuButtonVisibilityInMain()

        // Outside float mode, the activity and the container are both locked to portrait; in float
        // mode the container just follows the current configuration's orientation.
        if (!fafSdkConfig.isFloatModel) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            // 设置为竖屏模式
            containerProxy.setOrientation(Configuration.ORIENTATION_PORTRAIT)
        } else {
            containerProxy.setOrientation(activity.resources.configuration.orientation)
        }

        // The whole uiMode bitfield is passed on, not just the night bits; if resources or
        // configuration is null, it falls back to UI_MODE_NIGHT_NO.
        val mode = activity.resources?.configuration?.uiMode
                ?: Configuration.UI_MODE_NIGHT_NO

        containerProxy.setMode(mode)
    }

    private fun loadOnColdStart() {
        val intent = activity.intent

        // Each init step finishes the activity itself on failure, so returning early here keeps
        // all later setup from running against missing config or info.
        if (!initFinAppConfigOnCreate(intent)) return

        if (!initFinAppInfoOnCreate(intent)) return

        val appId = finAppInfo.appId

        // Logging is keyed by appId, so it can only start after the app info has been parsed.
        XLogManager.getInstance().init(activity, appId, fafSdkConfig.xLogDir)
        XLogManager.getInstance().setLogLevel(fafSdkConfig.logLevel)
        XLogManager.getInstance().setMaxAliveTime(fafSdkConfig.logMaxAliveSec)
        FinAppTrace.d(TAG, String.format("Applet [%s] open", appId))

        reportLaunchTiming()

        AppletRuntime.setCrashExceptionHandler(activity)

        activity.setContentView(R.layout.fin_applet_activity_app_home)

        initUIOnCreate()

        // The base onStart runs only after the layout and loading UI exist, not at the top of this
        // override.
        super.onStart()

        val error = getError(intent)

        // An "error" extra skips the session check, cookie handling and receivers; onAppCreate
        // below still runs in either branch.
        if (error == null) {
            checkSession(intent)

            CookieJarManager.getInstance().checkClearCookie(appId)

            initBroadcastReceivers()

            AppEventHelper.init(activity)
            apiContainer.onCreate(finAppInfo)
        } else {
            apiContainer.apiProxy.onError(error, false)
        }

        onAppCreate()
    }

    private fun onAppCreate() {
        val appId = finAppInfo.appId
        val sessionId = containerProxy.sessionId
        FinAppTrace.d(TAG, "onAppCreate : $appId, $sessionId")

        // Nullable info fields are sent as empty strings, so the server always receives non-null
        // values.
        activity.invokeAidlServerApi("onAppCreate") {
            registerAppletProcess(FinAppProcess(
                    Process.myPid(),
                    activity.taskId,
                    sessionId,
                    appId,
                    finAppInfo.appType ?: "",
                    finAppInfo.appVersion ?: "",
                    finAppInfo.md5 ?: "",
                    finAppInfo.finStoreConfig.storeName ?: "",
                    finAppInfo.frameworkVersion ?: "")
            )
        }
    }

    private fun checkSession(intent: Intent) {
        // An absent extra becomes "", so an intent without a session id never matches a non-empty
        // server session.
        val extraSessionId = intent.getStringExtra("sessionId") ?: ""
        activity.invokeAidlServerApi("getSessionId") {
            val server = this
            val sessionId = server.getSessionId()
            FinAppTrace.d(TAG, "sessionId:$sessionId,extraSessionId:$extraSessionId, ${extraSessionId == sessionId}")
            // Equal ids mean nothing happens; on a mismatch the applet is either shut down or
            // restarted, depending on isBindAppletWithMainProcess.
            if (sessionId != extraSessionId) {
                if (fafSdkConfig.isBindAppletWithMainProcess) {
                    containerProxy.isFinishing = true
                    FinAppTrace.d(TAG, "onAppCreate,different sessionId ,kill process")
                    val appId = finAppInfo.appId
                    server.onStaleAppletStart(appId)
                    // The dialog cannot be cancelled, and its only button reports the kill to the
                    // server and ends the applet process, so the user cannot continue in this
                    // stale session.
                    AlertDialog.Builder(activity)
                            .setMessage(
                                    fafSdkConfig.killAppletProcessNotice
                                            ?: "APP已被关闭，小程序无法单独使用，请您重新打开APP再使用小程序。"
                            )
                            .setPositiveButton("确定") { _, _ ->
                                server.onAppletProcessKill(appId)
                                FinAppletProcessManager.killAppletProcess(activity)
                            }.setCancelable(false)
                            .show()
                } else {
                    // When not bound to the main process, the server restarts the applet from the
                    // JSON form of the current app info.
                    activity.invokeAidlServerApi("restartApplet") {
                        restartApplet(mGson.toJson(finAppInfo))
                    }
                }
            }
        }
    }

    /**
     * Returns null when the intent carries no "error" extra.
     */
    private fun getError(intent: Intent): Error? =
            intent.getParcelableExtra("error")

    private fun initFinAppConfigOnCreate(intent: Intent): Boolean {

        val finAppConfigJSON = intent.getStringExtra("finAppConfig")
        val finAppConfig: FinAppConfig? =
                try {
                    // Gson returns null for a null string, and malformed JSON is caught below;
                    // both cases end in the same failure path.
                    mGson.fromJson(finAppConfigJSON, FinAppConfig::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

        if (finAppConfig == null) {
            Log.e(TAG, "Invalid finAppConfig, start applet failed.")
            activity.finish()
            return false
        }

        containerProxy.setFinAppConfig(finAppConfig)

        return true
    }

    private fun initFinAppInfoOnCreate(intent: Intent): Boolean {

        val finAppInfoJSON = intent.getStringExtra("finAppInfo")
        val finAppInfo: FinAppInfo? =
                try {
                    mGson.fromJson(finAppInfoJSON, FinAppInfo::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
        // May be null if the extra is absent; it is passed on unchanged.
        val extensionWhiteList = intent.getStringArrayListExtra("finAppExtensionWhiteList")

        if (finAppInfo == null) {
            FinAppTrace.e("Invalid finAppInfo, start applet failed.")
            activity.finish()
            return false
        }

        val appId = finAppInfo.appId
        // A null or empty appId is rejected just like an unparseable info object.
        if (appId.isNullOrEmpty()) {
            FinAppTrace.e(TAG, "Invalid appId, start applet failed.")
            activity.finish()
            return false
        }

        // The current store and app are recorded before the info is handed to the container.
        AppletStoreUtils.setCurrentInfo(activity, finAppInfo.finStoreConfig.storeName, finAppInfo.appId)

        containerProxy.setAppInfo(finAppInfo, extensionWhiteList, false)

        return true
    }

    /**
     * Applet初始化后广播
     */
    private fun initBroadcastReceivers() {

        /**
         * 网络改变广播
         */
        containerProxy.networkChangeReceiver.also { networkChangeReceiver ->
            activity.registerReceiver(
                    containerProxy.networkChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                    , broadcastPermission(activity), null
            )
            // Connectivity changes are forwarded to the API container as a connected flag plus a
            // network type string.
            networkChangeReceiver.setNetworkStateListener(object : NetworkStateListener {
                override fun onNetworkStateChanged(isConnected: Boolean, netType: String) {

                    apiContainer.fireOnNetworkChange(isConnected, netType)
                }
            })
        }
        // The cookie actions are suffixed with this appId, so each applet process matches only its
        // own cookie broadcasts, e.g. appId "a1" gives "ACTION_SERVICE_SUBSCRIBE_COOKIE_SET.a1";
        // the callback-handler action is shared.
        val appId = finAppInfo.appId

        val intentFilter = IntentFilter("ACTION_SERVICE_SUBSCRIBE_CALLBACK_HANDLER")
        intentFilter.addAction("ACTION_SERVICE_SUBSCRIBE_COOKIE_REMOVE" + "." + appId)
        intentFilter.addAction("ACTION_SERVICE_SUBSCRIBE_COOKIE_SET" + "." + appId)
        // Both receivers are registered with the permission from broadcastPermission, so only
        // senders holding it reach them.
        activity.registerReceiver(containerProxy.receiverManager, intentFilter, broadcastPermission(activity), null)
    }

    override fun onStart() {
        // The whole cold-start sequence runs from here, including the deferred call to the base
        // onStart.
        loadOnColdStart()
    }

    companion object {
        private const val TAG = "ColdStartState"
    }
}
