package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.modules.domain.DomainCertStore
import com.syvonix.lib.applet.modules.domain.DomainChecker
import com.syvonix.lib.applet.modules.packages.IPackageManager
import com.syvonix.lib.applet.client.FinAppProcessClient
import com.syvonix.lib.applet.page.view.webview.WebViewFactory
import com.syvonix.lib.applet.rest.model.AppRuntimeDomain

/**
 * The running applet of an applet process: its info and the engine settings it was started with.
 * The applet activity makes one when it starts an applet; it is then the current runtime.
 */
class AppletRuntime(val appInfo: FinAppInfo, private val finAppConfig: FinAppConfig) {

    init {
        runtime = this
    }

    fun getFinAppConfig(): FinAppConfig = finAppConfig

    fun isOfflineMode(): Boolean = finAppConfig.isOfflineMode

    private val appConfig = AppConfig(appInfo.appId.orEmpty(), finAppConfig.userId)

    /** Where this applet keeps its files, for the user of the engine settings. */
    fun getAppConfig(): AppConfig = appConfig

    /** The parameters the applet was started with; the first page to load takes its launch ones. */
    val startParams: FinAppInfo.StartParams?
        get() = appInfo.startParams

    /** Makes the web views of the applet's pages. */
    val webViewFactory = WebViewFactory()

    @Volatile
    private var domainChecker: DomainChecker? = null

    /** The checker of the applet's domain lists, made by its start (FinAppletContainer.loadApplet); null before. */
    fun getDomainChecker(): DomainChecker? = domainChecker

    /** The domain lists of the applet info; a temporary (debug) package is not held to them. */
    fun setAppRuntimeDomain(domains: AppRuntimeDomain?) {
        domainChecker = DomainChecker(domains, appInfo.appType == "temporary")
    }

    /** The start parameters of the last start, that a hot start compares its own with. */
    var lastStartParams: FinAppInfo.StartParams? = null
        private set

    fun setLastStartParams(params: FinAppInfo.StartParams?) {
        lastStartParams = params
    }

    /** The applet's page stack, once the applet screen made it. */
    var pageHost: PageHost? = null

    /** Opens the route of a launch event ("appLaunch", "reLaunch") with its page (JSON {url}). */
    fun launch(event: String, params: String, fromService: Boolean, callback: ICallback?) {
        FinAppTrace.d("AppletRuntime", "launch $event $params")
        pageHost?.launch(event, params, callback)
    }

    /** What the start of this applet has taken: its app config. */
    val startupInfo: StartupInfo
        get() = StartupInfo(appConfig)

    class StartupInfo(val config: AppConfig)

    /** The watermark laid over the applet's pages, and its text. */
    var watermarkView: android.view.View? = null

    var watermarkText: String? = null

    /** The certificates of the applet's domains (as the licence service decoded them), for its HTTPS checks. */
    val domainCertStore = DomainCertStore()

    /** The applet's packages; the applet screen sets it when it starts the applet. */
    lateinit var packageManager: IPackageManager

    /** Whether the applet runs in the app's main process rather than an applet process of its own. */
    object RuntimeMode {
        @JvmStatic
        fun isMainProcessMode(): Boolean = !FinAppProcessClient.isFinAppProcess()
    }

    /** What runs once the applet's packages are ready (PackageManager.initPackages). */
    fun interface LaunchHandler {
        fun onStartup()
    }

    var launchHandler: LaunchHandler = LaunchHandler { FinAppTrace.d("AppletRuntime", "startup of ${appInfo.appId}") }

    companion object {

        /** What the process's log lines of the running applet are tagged with. */
        @JvmField
        val runtimeInfo = RuntimeInfo

        @Volatile
        private var launchId: Long = 0L

        @Volatile
        private var started = false

        /** The running applet's log tag and mode. */
        object RuntimeInfo {
            fun getLogTag(): String = "applet-" + getAppId().orEmpty()

            /** A remote-debug start runs its service from the debugger, not from a code package. */
            fun isDebugMode(): Boolean = runtime?.appInfo?.appType == "remoteDebug"
        }

        fun getRuntimeState(): RuntimeInfo = RuntimeInfo

        private val pageLoadTracker = PageLoadTracker()

        /** The steps of the running applet's page load. */
        fun getPageLoadTracker(): PageLoadTracker = pageLoadTracker

        /** The current launch, by the time (ms) the applet's first page launched. */
        fun getLaunchId(): Long = launchId

        fun onLaunched() {
            launchId = System.currentTimeMillis()
        }

        fun markAppletStarted() {
            started = true
        }

        fun isAppletStarted(): Boolean = started

        /** A crash of the applet process is recorded (ExceptionHandler) before the process ends. */
        fun setCrashExceptionHandler(activity: android.app.Activity) {
            com.syvonix.lib.applet.exception.ExceptionHandler.INSTANCE.init()
        }

        @Volatile
        private var runtime: AppletRuntime? = null

        val instance: AppletRuntime
            get() = runtime ?: throw IllegalStateException("No applet is running in this process")

        val current: AppletRuntime
            get() = instance

        fun getAppId(): String? = runtime?.appInfo?.appId

        fun getFinAppInfo(): FinAppInfo? = runtime?.appInfo

        fun getPackageManager(): IPackageManager = instance.packageManager

        /** Whether the applet comes from the app's assets (the local store) rather than a store server. */
        fun isLocalAssetsApp(appInfo: FinAppInfo): Boolean =
            appInfo.finStoreConfig?.storeName == FinStoreConfig.LOCAL_FIN_STORE_NAME

        fun getDomainChecker(): DomainChecker? = runtime?.getDomainChecker()

        fun getDomainCertStore(): DomainCertStore? = runtime?.domainCertStore

        /** A domain the applet holds a certificate for is checked against that certificate only. */
        fun isStrongVerify(domain: String?): Boolean = getDomainCertStore()?.findDomainCrt(domain) != null

        /** The version of the applet framework (base library) the running applet uses, or "". */
        fun getSdkVersion(): String = runtime?.appInfo?.frameworkVersion.orEmpty()

        /** The UI settings of getFinAppConfig(); the defaults when none were given. */
        fun getUiConfig(): FinAppConfig.UIConfig = getFinAppConfig().uiConfig ?: FinAppConfig.UIConfig()

        /** The running applet's settings, or the host's settings outside an applet. */
        fun getFinAppConfig(): FinAppConfig =
            runtime?.finAppConfig ?: FinAppClient.finAppConfig ?: FinAppConfig.Builder().build()
    }
}

/** When the steps of the running applet's page load were taken (ms), for its timing log. */
class PageLoadTracker {

    @Volatile
    var injectPageFrameAndPackageJsTime = 0L
        private set

    /** The service's page frame and the packages' scripts were injected into the service. */
    fun onInjectPageFrameAndPackageJs() {
        injectPageFrameAndPackageJsTime = System.currentTimeMillis()
        FinAppTrace.d("PageLoadTracker", "inject page frame and package js at $injectPageFrameAndPackageJsTime")
    }
}
